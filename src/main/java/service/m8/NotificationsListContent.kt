/*
 * Composes the notifications list body inside linvokeComposable and hands it the current context.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.View
import skip.ui.linvokeComposable

internal class NotificationsListContent(val view: NotificationsView): View {
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        // The body stores this outer context and uses it in place of its own parameter.
        linvokeComposable {
            NotificationsListBody(view = view, composectx = composectx).Compose(composectx)
        }
    }
}
