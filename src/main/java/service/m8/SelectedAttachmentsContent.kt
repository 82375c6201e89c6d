/*
 * Lists each selected attachment of the message view as a row, followed by a navigation link whose
 * label is the add-attachment button and whose destination is the attachment picker. Choices made
 * in the picker replace selectedAttachments, which this list reads.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ForEach
import skip.ui.NavigationLink

internal class SelectedAttachmentsContent(private val messageView: ComposeMessageView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(719564034)
        // Each element serves as its own identity, so equal entries would share one.
        ForEach(messageView.selectedAttachments, { selectedAttachment ->
            selectedAttachment
        }, { attachment ->
            ComposeBuilder(AttachmentRowContent(attachment))
        }).Compose(composectx, composer, (changed and 0b1110) or (ForEach.`$stable` shl 3))
        NavigationLink({
            ComposeBuilder(AttachmentPickerContent(messageView))
        }, {
            ComposeBuilder(AddAttachmentButtonContent)
        }).Compose(composectx, composer, (changed and 0b1110) or (NavigationLink.`$stable` shl 3))
        val returnResult = ComposeResult.ok
        composer.endReplaceGroup()
        return returnResult
    }
}
