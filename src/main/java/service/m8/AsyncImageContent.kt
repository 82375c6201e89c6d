/*
 * Shows an image loaded from a URL. Until the image arrives, PlaceholderContent draws nothing;
 * once it arrives, ResizableImageContent draws it resizable.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.foundation.URL
import skip.lib.infinity
import skip.ui.AsyncImage
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Image

internal class AsyncImageContent(val url: URL) {
    /**
     * The white background shows behind any transparent areas. The unbounded maximum frame lets
     * the fitted image grow to whatever space its parent offers.
     */
    val content: @Composable (ComposeContext) -> ComposeResult = { composectx: ComposeContext ->
        AsyncImage(url, content = { image: Image -> ComposeBuilder(ResizableImageContent(image).content) }, placeholder = { ComposeBuilder(PlaceholderContent.content) })
            .background(Color.white)
            .aspectRatio(contentMode = ContentMode.fit)
            .frame(maxWidth = Double.infinity, maxHeight = Double.infinity)
            .Compose(composectx)
        ComposeResult.ok
    }
}
