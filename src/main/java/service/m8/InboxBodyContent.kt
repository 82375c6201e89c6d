/*
 * Lays out the message body. While the view model is downloading, it shows only a spinner.
 * Otherwise it shows an optional converted-job button, then the HTML body or an error text.
 * Tapping the button stores that job in the parent view's presentJob.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.ProgressView
import skip.ui.Spacer
import skip.ui.Text
import skip.web.WebEngineConfiguration
import skip.web.WebView

internal class InboxBodyContent(private val contentView: InboxContentView) {
    @Composable fun Compose(composectx: ComposeContext): ComposeResult {
        // Web (email body) view
        if (contentView.viewModel.isDownloadingMessage) {
            ProgressView().Compose(composectx)
        } else {
            // A null convertedJob skips the button entirely, so the body starts directly with the
            // HTML.
            contentView.convertedJob?.let { convertedJob ->
                Button(action = {
                    contentView.presentJob = convertedJob
                },
                label = {
                    ComposeBuilder { composectx -> ConvertedJobBox(convertedJob).Compose(composectx) }
                }).Compose(composectx)
            }
            // The HTML is read once into a local, so the null check and the WebView use the same
            // value.
            val messageHTML = contentView.viewModel.messageHTML
            if (messageHTML != null) {
                WebView(
                    configuration = WebEngineConfiguration(allowsBackForwardNavigationGestures = false, isScrollEnabled = false),
                    html = messageHTML
                ).padding().Compose(composectx)
            } else {
                // This text appears whenever messageHTML is null after downloading has finished.
                Text(LocalizedStringKey("There was an issue downloading this mail.")).Compose(composectx)
            }
        }

        // This Spacer is composed in every branch, including while the progress view is showing.
        Spacer().Compose(composectx)
        return ComposeResult.ok
    }
}
