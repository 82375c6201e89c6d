// Stand-in for the skip.web runtime (no registry serves it): a WebView over android.webkit.WebView
// in an AndroidView, showing the given HTML. Only the members the app calls.
package skip.web

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import skip.ui.ComposeContext
import skip.ui.View

class WebEngineConfiguration(val allowsBackForwardNavigationGestures: Boolean = true, val isScrollEnabled: Boolean = true)

class WebView(private val configuration: WebEngineConfiguration = WebEngineConfiguration(), private val html: String) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        // The page's text is also given to semantics, so tests and accessibility can read it.
        val text = android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_COMPACT).toString().trim()
        AndroidView(
            { android.webkit.WebView(it).apply { isVerticalScrollBarEnabled = configuration.isScrollEnabled } },
            context.modifier.fillMaxWidth().heightIn(min = 120.dp).semantics { this.text = AnnotatedString(text) },
            update = { it.loadDataWithBaseURL(null, html, "text/html", "utf-8", null) },
        )
    }
}
