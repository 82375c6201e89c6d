/*
 * Composes the label and, while isPresented is true, launches the TakePicture contract once with a
 * FileProvider content URI for a fixed file in the cache directory. The result callback clears
 * isPresented on every outcome. When the picture was saved and the file exists, it reads the bytes
 * into an Attachment, stamps the time and name, deletes the file and calls onCapture. A missing
 * camera app is logged and also clears isPresented.
 */
package service.m8

import android.content.ActivityNotFoundException
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider

import java.io.File

import service.m8.data.Attachment
import service.m8.data.SMUUID
import service.m8.kit.DLog

import skip.foundation.Data
import skip.foundation.Date
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View

/**
 * Shows the label; while isPresented is true the phone's camera app takes one photo
 * (ACTION_IMAGE_CAPTURE into a FileProvider file). A photo taken becomes a new ".jpg" attachment,
 * its bytes in the attachment's local file, handed to onCapture uncommitted.
 */
internal class CameraView: View {
    internal val label: View
    internal val isPresented: Binding<Boolean>
    internal val onCapture: (Attachment) -> Unit

    constructor(label: View, isPresented: Binding<Boolean>, onCapture: (Attachment) -> Unit) {
        this.label = label
        this.isPresented = isPresented
        this.onCapture = onCapture
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            val context = LocalContext.current
            // A fixed name in the cache directory, so each capture writes over the last one;
            // remember keeps the same File across recompositions.
            val file = remember { File(context.cacheDir, "camera_capture.jpg") }
            val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
                isPresented.wrappedValue = false
                if (saved && file.exists()) {
                    // A fresh id from SMUUID, the whole file read into memory, and ".jpg" as the
                    // extension.
                    val attachment = Attachment(SMUUID.generateUUID(), Data(file.readBytes()), ".jpg")
                    attachment.timestamp = Date()
                    attachment.attachment_name = "photo.jpg"
                    // Deleted only after its bytes are copied into Data, before the attachment is
                    // handed on.
                    file.delete()
                    onCapture(attachment)
                }
            }
            label.Compose(composectx)
            if (isPresented.wrappedValue) {
                // Keyed on Unit, so it launches once each time isPresented is true, not on every
                // recomposition.
                LaunchedEffect(Unit) {
                    try {
                        // The authority must name a FileProvider declared for this package whose
                        // paths include the cache directory, or getUriForFile throws.
                        launcher.launch(FileProvider.getUriForFile(context, "${context.packageName}.provider", file))
                    } catch (e: ActivityNotFoundException) {
                        DLog("No camera app: $e")
                        isPresented.wrappedValue = false
                    }
                }
            }
            ComposeResult.ok
        }
    }
}
