/*
 * Makes each notification a tappable row whose label is the composed row stack. Tapping opens the
 * notification's link, then marks the item read in the local feed and asks the server to do the
 * same.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.foundation.URL
import skip.lib.NullReturnException
import skip.lib.Task
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.View

internal class NotificationRow(val item: NotificationItemData, val view: NotificationsView): View {
    // Opens the notification's link and marks an unread notification as read, locally and on the server.
    private fun performAction() {
        // A NullReturnException from URL construction becomes null, so a link that yields no URL
        // skips navigation but still allows the read marking.
        val url = try { URL(item.strURL) } catch (e: NullReturnException) { null }
        if (url != null) {
            view.handleNavigation(url = url)
        }
        // The item is looked up again in the feed by strEventUUID. If the feed, its items or a
        // match is missing, the method stops here.
        val firstIndex = view.notificationFeedData?.items?.firstIndex { it.strEventUUID == item.strEventUUID } ?: return
        // Only an explicit false goes on, so an already read or null entry ends here.
        if (view.notificationFeedData?.items?.get(firstIndex)?.boolEventRead != false) {
            return
        }
        // The flag is set before the request starts, so a second tap stops at the check above.
        view.notificationFeedData?.items?.get(firstIndex)?.boolEventRead = true
        // The request runs in a main-actor task, so performAction does not wait for the server.
        Task(isMainActor = true) {
            view.markAsRead(eventUUID = item.strEventUUID)
        }
    }

    @Composable override fun ComposeContent(composectx: ComposeContext) {
        Button(action = { performAction() }) {
            ComposeBuilder { composectx: ComposeContext ->
                NotificationRowStack(item = item, view = view).Compose(composectx)
            }
        }.Compose(composectx)
    }
}
