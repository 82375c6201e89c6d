/*
 * Shows the notification feed as a plain list with one NotificationRow per item, or a localized
 * placeholder message when there is nothing to list.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.LocalizedStringKey
import skip.ui.Text
import skip.ui.View

internal class NotificationsListBody(val view: NotificationsView, val composectx: ComposeContext): View {
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        // The context held from NotificationsListContent shadows the parameter, so everything
        // below composes into that captured context.
        val composectx = this.composectx

        val notifications = view.notificationFeedData?.items
        // A missing feed, missing items or an empty list all fall through to the placeholder text.
        if (notifications != null && notifications.count > 0) {
                    // Rows are keyed by strEventUUID, the same key NotificationRow uses to find
                    // its item.
                    List(notifications, id = { it.strEventUUID }) { notification ->
                ComposeBuilder { composectx: ComposeContext ->
                    NotificationRow(item = notification, view = view).Compose(composectx)
                }
            }.listStyle(ListStyle.plain).Compose(composectx)
        } else {
            Text(LocalizedStringKey("No notifications available.")).padding().Compose(composectx)
        }
    }
}
