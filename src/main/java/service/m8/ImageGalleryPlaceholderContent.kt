/*
 * Stateless singleton passed as AsyncImage's placeholder in the detail view, so the image area
 * stays blank until loading finishes. Every use shares this one instance.
 */
package service.m8

import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal object ImageGalleryPlaceholderContent: Function3<ComposeContext, androidx.compose.runtime.Composer, Int, ComposeResult> {
    override operator fun invoke(composectx: ComposeContext, composer: androidx.compose.runtime.Composer, changed: Int): ComposeResult {
        // Empty group: the placeholder shows nothing
        composer.startReplaceGroup(-303228667)
        composer.endReplaceGroup()
        return ComposeResult.ok
    }
}
