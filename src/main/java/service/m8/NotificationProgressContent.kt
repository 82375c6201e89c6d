/*
 * Shows an indeterminate progress indicator as the placeholder while a notification icon loads.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.ProgressView
import skip.ui.View

internal object NotificationProgressContent: View {
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        ProgressView().Compose(composectx)
    }
}
