/*
 * Builds the white, localized Continue label used as a button's content, with default padding and
 * a frame that stretches across the full available width.
 */
package mibetec.module

import androidx.compose.runtime.Composable

import skip.lib.infinity
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Text

internal object ContinueLabelView {
    @Composable
    internal fun content(composectx: ComposeContext): ComposeResult {
        Text(LocalizedStringKey("Continue"))
            .padding()
            .frame(maxWidth = Double.infinity)
            .foregroundColor(Color.white)
            .Compose(composectx)

        return ComposeResult.ok
    }
}
