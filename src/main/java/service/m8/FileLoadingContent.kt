/*
 * Shows a spinner while the FileView's file is not yet downloaded, and nothing once isDownloaded
 * is true.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ProgressView

internal class FileLoadingContent(val fileView: FileView) {
    val content: @Composable (ComposeContext) -> ComposeResult = { composectx: ComposeContext ->
        if (!fileView.fileItem.isDownloaded) {
            ProgressView().Compose(composectx)
        }
        ComposeResult.ok
    }
}
