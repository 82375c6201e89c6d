// Stand-in for the skip.av runtime (no registry serves it): a player that remembers its item and
// a VideoPlayer view that shows a placeholder box with the video's file name, since no video
// renderer is rebuilt here. Only the members the app calls.
package skip.av

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import skip.foundation.URL
import skip.ui.ComposeContext
import skip.ui.StableCompanion
import skip.ui.View

class CMTime(val seconds: Double) {
    companion object {
        val zero = CMTime(0.0)
    }
}

class AVPlayerItem(val url: URL)

class AVPlayer(val currentItem: AVPlayerItem?) {
    private val playing = mutableStateOf(false)
    val isPlaying: Boolean get() = playing.value
    var currentTime: CMTime = CMTime.zero
        private set

    /**
     * Only sets the flag; unlike AVPlayer, nothing plays and currentTime never advances.
     */
    fun play() {
        playing.value = true
    }

    fun pause() {
        playing.value = false
    }

    fun seek(to: CMTime) {
        currentTime = to
    }
}

class VideoPlayer(private val player: AVPlayer?) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val name = player?.currentItem?.url?.lastPathComponent ?: ""
        Box(context.modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black), contentAlignment = Alignment.Center) {
            Text("\u25B6 $name", color = Color.White)
        }
    }

    companion object : StableCompanion
}
