/*
 * Draws one image that AsyncImage has finished loading, made resizable and scaled to fit so its
 * aspect ratio is kept; the size limit comes from the frame the caller places around it.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Image

internal class AttachmentImageContent(private val image: Image): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(990974864)
        image
            .resizable()
            .aspectRatio(contentMode = ContentMode.fit)
            .Compose(composectx, composer, (changed and 0b1110) or 0b01000000)
        val returnResult = ComposeResult.ok
        composer.endReplaceGroup()
        return returnResult
    }
}
