/*
 * Once the file is downloaded and has a local URL, shows a titled, bordered preview of it through
 * AsyncImageContent and offers a chooser to open it as a PDF. The file reaches the external app as
 * a FileProvider content URI. Nothing is drawn while the download is pending or the URL is null.
 */
package service.m8

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.core.content.FileProvider

import java.io.File

import skip.lib.sref
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Font
import skip.ui.LocalizedStringKey
import skip.ui.Text
import skip.ui.VStack

internal class FilePreviewContent(val fileView: FileView, val context: Context) {
    val content: @Composable (ComposeContext) -> ComposeResult = { composectx: ComposeContext ->
        if (fileView.fileItem.isDownloaded) {
            // A null localFileUrl skips both the preview and the viewer launch.
            fileView.fileItem.localFileUrl.sref()?.let { url ->
                Text(LocalizedStringKey("Preview")).font(Font.title).padding().Compose(composectx)
                VStack { ComposeBuilder(AsyncImageContent(url).content) }.border(Color.gray.opacity(0.5), width = 1.0).padding(15.0).shadow(color = Color.gray, radius = 10.0, x = 0.0, y = 0.0).Compose(composectx)

                // Opens the downloaded file in an external PDF viewer
                val intent = Intent(Intent.ACTION_VIEW)
                val file = File(url.relativePath)
                // The authority is the package name plus ".provider"; for package a.b it is
                // a.b.provider.
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
                intent.setDataAndType(uri, "application/pdf")
                // NEW_TASK allows starting from a non-Activity context. NO_HISTORY keeps the
                // viewer out of the back stack, and the read grant lets it open the URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Launched once for the downloaded file, not on every recomposition.
                LaunchedEffect(url) {
                    try {
                        context.startActivity(Intent.createChooser(intent, "View PDF"))
                    } catch (e: Exception) {
                        logger.info("DialIntentError: $e")
                    }
                }
            }
        }
        ComposeResult.ok
    }
}
