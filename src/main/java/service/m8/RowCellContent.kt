/*
 * Draws the value side of a row: a spacer pushes the text to the trailing end, and the text is
 * tinted with the accent colour.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Spacer
import skip.ui.Text

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal class RowCellContent(val text: String): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(106486852)
        // Placed first, the spacer takes the free width in a horizontal container, so the value
        // ends up at the trailing edge.
        Spacer()
            .Compose(ctx, composer, (Spacer.`$stable` shl 3) or (changed and 0b1110))
        Text(text).foregroundColor(Color.accentColor).Compose(ctx, composer, (Text.`$stable` shl 3) or (changed and 0b1110))
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
