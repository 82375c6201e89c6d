package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Image

/**
 * Image → resizable image fitted to its aspect ratio.
 */
internal fun ImageAspectRatioContent(image: Image): @Composable (ComposeContext) -> ComposeResult = { ctx ->
    image.resizable().aspectRatio(contentMode = ContentMode.fit).Compose(ctx)
    ComposeResult.ok
}
