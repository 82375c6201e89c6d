/*
 * Builds the message form's two sections: an untitled one holding the text editor through
 * ZStackContent, and an "Attachment(s)" section listing the selected attachments with the add
 * link. Both receive the same message view, so each reads and writes that view's state.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Section

internal class AttachmentsSectionContent(private val messageView: ComposeMessageView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(22583058)
        Section {
            ComposeBuilder(ZStackContent(messageView))
        }.Compose(composectx, composer, (Section.`$stable` shl 3) or (changed and 0b1110))
        Section(LocalizedStringKey("Attachment(s)")) {
            ComposeBuilder(SelectedAttachmentsContent(messageView))
        }.Compose(composectx, composer, (Section.`$stable` shl 3) or (changed and 0b1110))
        val returnResult = ComposeResult.ok
        composer.endReplaceGroup()
        return returnResult
    }
}
