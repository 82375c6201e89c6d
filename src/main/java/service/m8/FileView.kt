/*
 * Keeps one FileItem in State and calls its downLoad with the attachment each time the view
 * appears. FileLoadingContent and FilePreviewContent both receive this view and are composed in
 * that order in one VStack, so they see the same fileItem; the preview also gets the Android
 * context. ComposeContent swaps in the rememberSaveable State before composing, so downLoad writes
 * to the remembered item.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext

import service.m8.data.Attachment

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.State
import skip.ui.VStack
import skip.ui.View

/**
 * A document attachment: downloaded on appear, a spinner until then, then its preview handed to a
 * viewer (FileLoadingContent and FilePreviewContent).
 */
internal class FileView: View {
    internal val attachment: Attachment
    /**
     * Reads the field each time, so it follows whichever State ComposeContent last put into
     * _fileItem.
     */
    internal var fileItem: FileItem
        get() = _fileItem.wrappedValue
        set(newValue) {
            _fileItem.wrappedValue = newValue
        }
    internal var _fileItem: State<FileItem> = State(FileItem())

    constructor(attachment: Attachment) {
        this.attachment = attachment
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            val context = LocalContext.current
            VStack { ->
                ComposeBuilder { composectx: ComposeContext ->
                    FileLoadingContent(this@FileView).content(composectx)
                    FilePreviewContent(this@FileView, context).content(composectx)
                    ComposeResult.ok
                }
            }
            .onAppear { -> fileItem.downLoad(attachment) }
            .Compose(composectx)
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // Seeds with the initial State on first composition and returns the saved one afterwards.
        val rememberedfileItem by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<FileItem>, Any>) { mutableStateOf(_fileItem) }
        _fileItem = rememberedfileItem
        super.ComposeContent(composectx)
    }
}
