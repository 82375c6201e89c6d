/*
 * Draws the localized text keyed "Finish", which CheckOutFinishButton uses as its label.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Text

object CheckOutFinishLabel {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        Text(LocalizedStringKey("Finish")).Compose(composectx)
        return ComposeResult.ok
    }
}
