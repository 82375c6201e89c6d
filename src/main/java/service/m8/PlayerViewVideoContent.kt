/*
 * Composable content that shows a VideoPlayer once the video item is downloaded, the opposite case
 * to the progress content, and always returns ComposeResult.ok.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.av.VideoPlayer
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class PlayerViewVideoContent(
    private val playerView: PlayerView
) : (ComposeContext, Composer, Int) -> ComposeResult {

    override operator fun invoke(context: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-158026664)
        if (playerView.videoItem.isDownloaded) {
            // If player is still null nothing is drawn even after download, so the area stays
            // empty until a player is set.
            playerView.player?.let { player ->
                VideoPlayer(player).Compose(context, composer, (changed and 14) or (VideoPlayer.`$stable` shl 3))
            }
        }
        val nextResult = ComposeResult.ok
        composer.endReplaceGroup()
        return nextResult
    }
}
