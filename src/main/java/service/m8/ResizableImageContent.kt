package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Image

/**
 * Wraps the loaded image so it is drawn resizable, letting the caller's frame and aspect ratio
 * scale it instead of its intrinsic size.
 */
internal class ResizableImageContent(val image: Image) {
    val content: @Composable (ComposeContext) -> ComposeResult = { composectx: ComposeContext ->
        image.resizable().Compose(composectx)
        ComposeResult.ok
    }
}
