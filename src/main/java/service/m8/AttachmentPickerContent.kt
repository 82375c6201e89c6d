/*
 * Builds the picker screen reached from the add-attachment link. It lists every attachment of the
 * message view, marks one selected when a selected entry's item equals it, and writes the chosen
 * items back through the list callback.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class AttachmentPickerContent(private val messageView: ComposeMessageView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(813465363)
        val items = messageView.attachments.compactMap { attachment ->
            IdentifiableGenericMultipleListViewItem(AttachmentListViewItem(attachment), messageView.selectedAttachments.first { it.item == attachment } != null)
        }
        GenericMultipleListView(items, "Attachments") { selectedItems ->
            messageView.selectedAttachments = selectedItems.compactMap { it.item as? AttachmentListViewItem }
        }.Compose(composectx, composer, (changed and 0b1110) or 0b01000000)
        val returnResult = ComposeResult.ok
        composer.endReplaceGroup()
        return returnResult
    }
}
