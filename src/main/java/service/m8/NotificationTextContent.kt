/*
 * Shows a notification's plain-text message and, below it, a caption-sized timestamp formatted
 * with the view's short date formatter.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.Font
import skip.ui.Text
import skip.ui.View

internal class NotificationTextContent(val item: NotificationItemData, val view: NotificationsView): View {
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        Text(verbatim = item.plainTextMessage).foregroundColor(skip.ui.Color.primary).Compose(composectx)
        // The timestamp is parsed with stringToDateFormatter. If parsing returns null, the
        // timestamp line is left out.
        view.stringToDateFormatter.date(from = item.strTimestamp)?.let { date ->
            Text(verbatim = view.dateFormatterShort.string(from = date)).font(Font.caption2).foregroundColor(skip.ui.Color.secondary).Compose(composectx)
        }
    }
}
