/*
 * Builds the text column of a row. The sender and date HStack comes first, then the subject
 * limited to one line in primary color, then the preview limited to two lines in secondary color.
 * InboxTrailingColumnContent places this in a leading-aligned VStack.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack
import skip.ui.Text

// Sender/date line followed by the subject and a two-line preview.
internal class InboxSubjectContent(
    private val item: InboxItem,
    private val view: InboxView
): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(1630423789)
        HStack(content = {
            ComposeBuilder(InboxSenderDateContent(item, view))
        }).Compose(composectx, composer, (HStack.`$stable` shl 3) or (0b1110 and changed))
        Text(item.subject).foregroundColor(Color.primary).lineLimit(1).Compose(composectx, composer, (0b1110 and changed) or 0b1000000)
        Text(item.message_preview).foregroundColor(Color.secondary).lineLimit(2).Compose(composectx, composer, (0b1110 and changed) or 0b1000000)
        val returnResult = ComposeResult.ok
        composer.endReplaceableGroup()
        return returnResult
    }
}
