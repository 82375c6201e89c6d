/*
 * Shows a spinner for the gallery while its selected item is not yet downloaded, and shows nothing
 * once the flag becomes true.
 */
package service.m8

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ProgressView

internal class ImageGalleryProgressContent: Function3<ComposeContext, androidx.compose.runtime.Composer, Int, ComposeResult> {
    val gallery: ImageGalleryView
        get() = this._gallery
    private val _gallery: ImageGalleryView

    constructor(gallery: ImageGalleryView) {
        this._gallery = gallery
    }

    override operator fun invoke(composectx: ComposeContext, composer: androidx.compose.runtime.Composer, changed: Int): ComposeResult {
        // Group around the whole content
        composer.startReplaceGroup(-825087351)
        // A missing selectedItem is treated as not downloaded, so the spinner also appears when
        // nothing is selected.
        if (!(this.gallery.selectedItem?.isDownloaded ?: false)) {
            ProgressView().Compose(composectx, composer, (changed and 14) or (ProgressView.`$stable` shl 3))
        }
        composer.endReplaceGroup()
        return ComposeResult.ok
    }
}
