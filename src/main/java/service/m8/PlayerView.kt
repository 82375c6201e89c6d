/*
 * Shows a video attachment. On appearing, the view asks its VideoItem to download the attachment,
 * and when the item's downloaded flag changes it builds an AVPlayer from the local file URL and
 * starts playback. The player, playing flag and VideoItem live in State wrappers that
 * ComposeContent swaps for remembered, saveable instances before the body renders. A toolbar
 * button starts the download again and shows whether it has finished. Changes to the attachment go
 * through the MutableStruct mutation hooks, and scopy builds a copy with its own State wrappers.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable

import service.m8.data.Attachment

import skip.av.AVPlayer
import skip.av.AVPlayerItem
import skip.av.CMTime
import skip.foundation.Bundle
import skip.lib.MutableStruct
import skip.lib.sref
import skip.ui.Button
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Image
import skip.ui.State
import skip.ui.VStack
import skip.ui.View

internal class PlayerView: View, MutableStruct {
    var player: AVPlayer?
        get() = _player.wrappedValue
        set(newValue) {
            _player.wrappedValue = newValue
        }
    /**
     * Starts as a fresh State, then ComposeContent replaces it with the remembered instance, so
     * the getter above reads the remembered value only after that swap.
     */
    var _player: State<AVPlayer?> = State(null)
    internal var isPlaying: Boolean
        get() = _isPlaying.wrappedValue
        set(newValue) {
            _isPlaying.wrappedValue = newValue
        }
    internal var _isPlaying: State<Boolean> = State(false)
    internal var videoItem: VideoItem
        get() = _videoItem.wrappedValue
        set(newValue) {
            _videoItem.wrappedValue = newValue
        }
    internal var _videoItem: State<VideoItem> = State(VideoItem())
    /**
     * A plain field rather than State, so the view does not remember it across recompositions;
     * each constructor or copy supplies it.
     */
    internal var attachment: Attachment = Attachment()
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    constructor(attachment: Attachment) {
        this.attachment = attachment
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            VStack { ->
                ComposeBuilder { composectx: ComposeContext ->
                    ComposeBuilder(PlayerViewVideoContent(this@PlayerView)).Compose(composectx)
                    ComposeBuilder(PlayerViewProgressContent(this@PlayerView)).Compose(composectx)
                    ComposeResult.ok
                }
            }
            .onChange(videoItem.isDownloaded) { _, _ ->
                play()
            }
            .onAppear {
                // Runs on every appearance; when the download finishes, the onChange above sees
                // isDownloaded change and calls play.
                videoItem.downLoad(attachment)
            }
            .toolbar { ->
                ComposeBuilder { composectx: ComposeContext ->
                    Button(action = {
                        videoItem.downLoad(attachment)
                    }) { ->
                        ComposeBuilder { composectx: ComposeContext ->
                            if (videoItem.isDownloaded == true) {
                                // Reached only when isDownloaded equals true; false or null falls
                                // through to the blue download icon.
                                Image("checkmark.icloud", bundle = Bundle.module).Compose(composectx)
                            } else {
                                Image(systemName = "icloud.and.arrow.down").foregroundColor(Color.blue).Compose(composectx)
                            }
                            ComposeResult.ok
                        }
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }
            .Compose(composectx)
        }
    }

    // Keeps the view's state across recompositions
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // Each remembered State is assigned back before super.ComposeContent, so body and its
        // modifiers read the saved values rather than the fresh defaults from construction.
        val rememberedplayer by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<AVPlayer?>, Any>) { mutableStateOf(_player) }
        _player = rememberedplayer

        val rememberedisPlaying by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isPlaying) }
        _isPlaying = rememberedisPlaying

        val rememberedvideoItem by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<VideoItem>, Any>) { mutableStateOf(_videoItem) }
        _videoItem = rememberedvideoItem

        super.ComposeContent(composectx)
    }

    internal fun play() {
        val url = videoItem.localFileUrl.sref()
        // With no local file yet, this returns and the current player stays unchanged.
        if (url == null) {
            return
        }
        // Each call builds a new player and replaces any earlier one held in state.
        val player = AVPlayer(AVPlayerItem(url))
        player.play()
        // Seeking to zero after play makes playback start from the beginning of the file.
        player.seek(CMTime.zero)
        this.player = player
    }

    private constructor(copy: MutableStruct) {
        @Suppress("NAME_SHADOWING", "UNCHECKED_CAST") val copy = copy as PlayerView
        // The current values are wrapped in new State objects, so the copy and the original do not
        // share state boxes.
        this._player = State(copy.player)
        this._isPlaying = State(copy.isPlaying)
        this._videoItem = State(copy.videoItem)
        this.attachment = copy.attachment
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    override fun scopy(): MutableStruct = PlayerView(this)
}
