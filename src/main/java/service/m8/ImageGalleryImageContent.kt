/*
 * Content closure for AsyncImage in the detail view. It makes the loaded image resizable, so the
 * caller's scaledToFit and infinite max frames can size it instead of the image's intrinsic pixel
 * size.
 */
package service.m8

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Image

internal class ImageGalleryImageContent: Function3<ComposeContext, androidx.compose.runtime.Composer, Int, ComposeResult> {
    val image: Image
        get() = this._image
    private val _image: Image

    constructor(image: Image) {
        this._image = image
    }

    override operator fun invoke(composectx: ComposeContext, composer: androidx.compose.runtime.Composer, changed: Int): ComposeResult {
        // Group around the whole content
        composer.startReplaceGroup(1997033405)
        image.resizable().Compose(composectx, composer, (changed and 14) or (Image.`$stable` shl 3))
        composer.endReplaceGroup()
        return ComposeResult.ok
    }
}
