/*
 * Shows a "Travel Time" label and, pushed to the far edge by a spacer, the elapsed navigation time
 * computed by StateManager.shared.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.Text

object CheckOutTravelTimeItem {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        Text(LocalizedStringKey("Travel Time")).Compose(composectx)
        Spacer().Compose(composectx)
        // The value is computed during composition and does not tick on its own; it changes only
        // when this view recomposes.
        Text(StateManager.shared.calculateElapsedNavigationTime()).Compose(composectx)
        return ComposeResult.ok
    }
}
