/*
 * Builds the row body for one attachment: its title, a spacer, and a 28 by 28 thumbnail loaded
 * from the attachment's image URL. While the image loads, the placeholder shows ProgressContent;
 * once it has loaded, AttachmentImageContent draws it scaled to fit inside that frame.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.AsyncImage
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Spacer
import skip.ui.Text

internal class AttachmentItemContent(private val attachment: AttachmentListViewItem): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(899441951)
        Text(attachment.genericMultipleListViewItemTitle)
            .Compose(composectx, composer, (Text.`$stable` shl 3) or (changed and 0b1110))
        // The spacer pushes the thumbnail to the trailing edge, away from the title.
        Spacer()
            .Compose(composectx, composer, (Spacer.`$stable` shl 3) or (changed and 0b1110))
        AsyncImage(attachment.genericMultipleListViewItemImageURL, content = { image ->
            ComposeBuilder(AttachmentImageContent(image))
        }, placeholder = {
            ComposeBuilder(ProgressContent)
        })
            .frame(width = 28.0, height = 28.0)
            .Compose(composectx, composer, (changed and 0b1110) or 0b01000000)
        val returnResult = ComposeResult.ok
        composer.endReplaceGroup()
        return returnResult
    }
}
