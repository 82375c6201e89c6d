/*
 * Compose body for the gallery's detail area. Between two spacers it shows either the selected
 * item's local image or a "Downloading..." label. The branch depends on the selected item's
 * observed isDownloaded flag, so a finished download switches the view to the image on
 * recomposition. It expects gallery.selectedItem to be set.
 */
package service.m8

import skip.foundation.URL
import skip.lib.Double
import skip.lib.infinity
import skip.ui.AsyncImage
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.Image
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.Text

internal class ImageGalleryDetailContent: Function3<ComposeContext, androidx.compose.runtime.Composer, Int, ComposeResult> {
    val gallery: ImageGalleryView
        get() = this._gallery
    private val _gallery: ImageGalleryView

    constructor(gallery: ImageGalleryView) {
        this._gallery = gallery
    }

    override operator fun invoke(composectx: ComposeContext, composer: androidx.compose.runtime.Composer, changed: Int): ComposeResult {
        // Group around the whole content
        composer.startReplaceGroup(1941575382)
        Spacer().Compose(composectx, composer, (Spacer.`$stable` shl 3) or (changed and 14))
        if (this.gallery.selectedItem!!.isDownloaded) {
            // Each branch opens its own replace group with a distinct key, so Compose keeps the
            // image and label branches apart when the flag flips.
            composer.startReplaceGroup(-204964614)
            // If localFileURL throws, url stays null and AsyncImage receives no URL.
            var url: URL? = null
            try {
                url = this.gallery.selectedItem?.attachment?.localFileURL
            } catch (fail: Throwable) {
            }
            // The -24 top padding paired with +24 bottom padding leaves the total height unchanged
            // but shifts the image 24 points up. clipped() then cuts off anything that spills
            // outside the frame.
            AsyncImage(url = url, content = { image: Image -> ComposeBuilder(ImageGalleryImageContent(image)) }, placeholder = { -> ComposeBuilder(ImageGalleryPlaceholderContent) }).scaledToFit().frame(maxWidth = Double.infinity).frame(maxHeight = Double.infinity).padding(Edge.Set.top, Double(-24)).padding(Edge.Set.bottom, Double(24)).clipped().Compose(composectx, composer, (changed and 14) or 64)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-204090817)
            Text(LocalizedStringKey("Downloading...")).foregroundStyle(Color.secondary).Compose(composectx, composer, (Text.`$stable` shl 3) or (changed and 14))
            composer.endReplaceGroup()
        }
        Spacer().Compose(composectx, composer, (Spacer.`$stable` shl 3) or (changed and 14))
        composer.endReplaceGroup()
        return ComposeResult.ok
    }
}
