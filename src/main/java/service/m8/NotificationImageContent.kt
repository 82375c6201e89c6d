/*
 * Draws a notification icon that has finished loading, scaled to fit its frame.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.ContentMode
import skip.ui.Image
import skip.ui.View

internal class NotificationImageContent(val image: Image): View {
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        // Fit keeps the aspect ratio within the row's 24-point square.
        image.resizable().aspectRatio(contentMode = ContentMode.fit).Compose(composectx)
    }
}
