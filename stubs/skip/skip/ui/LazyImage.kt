// Stand-in for the lazily loading image view the app reaches through skip.ui (a NukeUI-style
// LazyImage): the image is loaded off the main thread from a file, an asset path
// ("/android_asset/<name>") or a web URL, and the content is built from the loading state.
package skip.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import skip.foundation.URL

/** What a LazyImage's content sees: the image once loaded, and whether loading goes on. */
class LazyImageState(val image: Image?, val isLoading: Boolean)

class LazyImage(private val url: URL?, private val content: (LazyImageState) -> View) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val assets = LocalContext.current.assets
        // Every new composition or URL loads the file again; nothing is cached, unlike NukeUI's
        // image pipeline.
        val state by produceState(LazyImageState(null, url != null), url) {
            val url = url ?: return@produceState
            val bitmap = withContext(Dispatchers.IO) {
                loadBitmap {
                    when {
                        url.isFileURL && url.path.startsWith("/android_asset/") -> assets.open(url.path.removePrefix("/android_asset/"))
                        url.isFileURL -> java.io.File(url.path).inputStream()
                        else -> java.net.URL(url.absoluteString).openStream()
                    }
                }
            }
            value = LazyImageState(bitmap?.let { Image(it) }, false)
        }
        content(state).Compose(context)
    }
}
