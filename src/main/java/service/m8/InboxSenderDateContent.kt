/*
 * Draws the sender name in bold, then a Spacer, then the timestamp formatted by the view's shared
 * short date and time formatter. Inside InboxSubjectContent's HStack, the Spacer pushes the date
 * to the trailing edge.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.lib.sref
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Spacer
import skip.ui.Text

// Sender name with the formatted timestamp on the right, if there is one.
internal class InboxSenderDateContent(
    private val item: InboxItem,
    private val view: InboxView
): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(1702565717)
        Text(item.from_name).foregroundColor(Color.primary).bold().Compose(composectx, composer, (Text.`$stable` shl 3) or (0b1110 and changed))
        Spacer().Compose(composectx, composer, (Spacer.`$stable` shl 3) or (0b1110 and changed))
        // When there is no timestamp, only the name and the Spacer are drawn; there is no
        // placeholder text.
        item.timestamp.sref()?.let { timestamp ->
            Text(view.dateFormatter.string(from = timestamp)).foregroundColor(Color.primary).Compose(composectx, composer, (0b1110 and changed) or (Text.`$stable` shl 3))
        }
        val returnResult = ComposeResult.ok
        composer.endReplaceableGroup()
        return returnResult
    }
}
