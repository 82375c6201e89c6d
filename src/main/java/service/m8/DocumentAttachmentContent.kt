/*
 * Shows a FileView for one attachment, and FormResponseDetailsContent builds it as the destination
 * of its Show Form navigation link.
 */
package service.m8

import androidx.compose.runtime.Composer
import service.m8.data.Attachment
import skip.ui.ComposeContext
import skip.ui.ComposeResult

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal class DocumentAttachmentContent(val documentAttachment: Attachment) : (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-1237534254)
        // The ctx change bits pass through as they are, while the attachment reaches FileView
        // through its constructor and not through the bitmask.
        FileView(documentAttachment).Compose(ctx, composer, (changed and 0b1110) or 0x40)
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
