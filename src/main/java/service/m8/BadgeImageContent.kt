/*
 * Draws an already loaded badge image scaled to fit its frame while keeping its aspect ratio;
 * BadgeIconContent supplies both the image and the 28-by-28 bounds.
 */
package service.m8

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Image

internal class BadgeImageContent(internal val image: Image): ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        image.resizable()
            .aspectRatio(contentMode = ContentMode.fit)
            .Compose(composectx)
        return ComposeResult.ok
    }
}
