/*
 * Places a notification's row pieces one after another: its icon from strIconURL, a read-state
 * dot, and a leading-aligned column with the message and time.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.foundation.URL
import skip.lib.NullReturnException
import skip.ui.AsyncImage
import skip.ui.Circle
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.Edge
import skip.ui.HorizontalAlignment
import skip.ui.VStack
import skip.ui.View

internal class NotificationRowContent(val item: NotificationItemData, val view: NotificationsView): View {
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        // A NullReturnException from URL construction becomes a null URL rather than an error.
        val iconURL = try { URL(item.strIconURL) } catch (e: NullReturnException) { null }
        // The loaded image goes to NotificationImageContent and the placeholder to
        // NotificationProgressContent. Both sit in a 24-point square with 2 points of horizontal
        // padding.
        AsyncImage(url = iconURL, content = { image ->
            ComposeBuilder { composectx: ComposeContext ->
                NotificationImageContent(image = image).Compose(composectx)
            }
        }, placeholder = {
            ComposeBuilder { composectx: ComposeContext ->
                NotificationProgressContent.Compose(composectx)
            }
        }).frame(width = 24.0, height = 24.0).padding(edges = Edge.Set.horizontal, length = 2.0).Compose(composectx)

        // A clear fill still takes the 12-point frame, so read and unread rows line up the same
        // way.
        Circle().fill(if (item.boolEventRead) skip.ui.Color.clear else skip.ui.Color.blue).frame(width = 12.0, height = 12.0).Compose(composectx)

        VStack(alignment = HorizontalAlignment.leading) {
            ComposeBuilder { composectx: ComposeContext ->
                NotificationTextContent(item = item, view = view).Compose(composectx)
            }
        }.Compose(composectx)
    }
}
