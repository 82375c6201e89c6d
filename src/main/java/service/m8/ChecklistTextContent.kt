/*
 * Composes the primary text and, only when secondaryText is non-null, a second line in caption
 * font and secondary color beneath it.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Font
import skip.ui.Text

/** The title of a checklist row, with an optional caption line below it. */
internal class ChecklistTextContent(private val text: String, private val secondaryText: String?) {
    @Composable operator fun invoke(composectx: ComposeContext): ComposeResult {
        Text(text)

            .Compose(composectx)

        // A null value skips the caption entirely, so such rows stay one line tall.
        if (secondaryText != null) {

            Text(secondaryText)

                .font(Font.caption)
                .foregroundColor(Color.secondary)
                .Compose(composectx)
        }

        return ComposeResult.ok
    }
}
