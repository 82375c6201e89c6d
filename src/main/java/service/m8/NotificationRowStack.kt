/*
 * Arranges a notification row's icon, dot and text side by side in a horizontal stack.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.HStack
import skip.ui.VerticalAlignment
import skip.ui.View

internal class NotificationRowStack(val item: NotificationItemData, val view: NotificationsView): View {
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        // Top alignment keeps the icon and dot level with the first line of the message, even when
        // the message wraps over several lines.
        HStack(alignment = VerticalAlignment.top) {
            ComposeBuilder { composectx: ComposeContext ->
                NotificationRowContent(item = item, view = view).Compose(composectx)
            }
        }.Compose(composectx)
    }
}
