/*
 * Shows a "Job Time" label and, pushed to the far edge by a spacer, the elapsed job time computed
 * by StateManager.shared.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.Text

object CheckOutJobTimeItem {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        Text(LocalizedStringKey("Job Time")).Compose(composectx)
        Spacer().Compose(composectx)
        // The time is computed during composition, so the shown value changes only when this view
        // recomposes.
        Text(StateManager.shared.calculateElapsedJobTime()).Compose(composectx)
        return ComposeResult.ok
    }
}
