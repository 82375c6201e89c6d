package service.m8

import androidx.compose.runtime.Composable
import service.m8.data.Job
import skip.foundation.URL
import skip.ui.AsyncImage
import skip.ui.Button
import skip.ui.Circle
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.Edge
import skip.ui.Font
import skip.ui.HStack
import skip.ui.HorizontalAlignment
import skip.ui.Text
import skip.ui.VStack
import skip.ui.VerticalAlignment
import skip.ui.View

/** One notification row: icon, unread dot, [title] and [detail]; a tap runs [action]. */
internal class NotificationsNotificationView(val view: NotificationsView, val notification: NotificationItemData, val job: Job?, val title: String, val detail: String, val action: () -> Unit): View {
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        Button(action = action) {
            ComposeBuilder { composectx: ComposeContext ->
                HStack(alignment = VerticalAlignment.top) {
                    ComposeBuilder { composectx: ComposeContext ->
                        AsyncImage(url = try { URL(notification.strIconURL) } catch (e: Throwable) { null }, content = { image ->
                            ComposeBuilder { composectx: ComposeContext -> NotificationImageContent(image = image).Compose(composectx) }
                        }, placeholder = {
                            ComposeBuilder { composectx: ComposeContext -> NotificationProgressContent.Compose(composectx) }
                        }).frame(width = 24.0, height = 24.0).padding(edges = Edge.Set.horizontal, length = 2.0).Compose(composectx)
                        Circle().fill(if (notification.boolEventRead) skip.ui.Color.clear else skip.ui.Color.blue).frame(width = 12.0, height = 12.0).Compose(composectx)
                        VStack(alignment = HorizontalAlignment.leading) {
                            ComposeBuilder { composectx: ComposeContext ->
                                Text(verbatim = title).foregroundColor(skip.ui.Color.primary).Compose(composectx)
                                Text(verbatim = detail).font(Font.caption2).foregroundColor(skip.ui.Color.secondary).Compose(composectx)
                            }
                        }.Compose(composectx)
                    }
                }.Compose(composectx)
            }
        }.Compose(composectx)
    }
}
