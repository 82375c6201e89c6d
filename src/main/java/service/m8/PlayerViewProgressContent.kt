/*
 * Composable content that draws a ProgressView while playerView's video item is not downloaded and
 * draws nothing otherwise, always returning ComposeResult.ok.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ProgressView

internal class PlayerViewProgressContent(
    private val playerView: PlayerView
) : (ComposeContext, Composer, Int) -> ComposeResult {

    override operator fun invoke(context: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-670563638)
        // Shows a spinner until the video file is available
        if (!playerView.videoItem.isDownloaded) {
            // Only the low bits of changed (mask 14) are passed on, with ProgressView's stability
            // flag shifted three bits up.
            ProgressView().Compose(context, composer, (changed and 14) or (ProgressView.`$stable` shl 3))
        }
        // The result is kept before endReplaceGroup so the group opened above is closed before
        // returning.
        val nextResult = ComposeResult.ok
        composer.endReplaceGroup()
        return nextResult
    }
}
