/*
 * A toolbar button that opens a camera picker for a job, but only once the camera permission is
 * granted; otherwise a tap just asks for it. Each photo the picker returns is tagged with the job
 * and the current staff member, committed, and then handed to onDidSave. Whether the picker is
 * shown is held in a skip.ui.State that ComposeContent swaps for a rememberSaveable copy before
 * the body is built. The body's Binding reads and writes that same state. The job and callback
 * setters wrap each assignment in willmutate/didmutate so MutableStruct change tracking sees it,
 * and scopy rebuilds a copy from the current values.
 */
package service.m8

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import service.m8.data.Attachment
import service.m8.data.Job
import service.m8.data.Staff
import service.m8.kit.DLog
import skip.lib.MutableStruct
import skip.lib.sref
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.UIApplication
import skip.ui.View

internal class FloatingToolbarCameraButton: View, MutableStruct {
    /**
     * Reads and writes go through _showPicker, the same state object the picker binding uses.
     */
    private var showPicker: Boolean
        get() = _showPicker.wrappedValue
        set(newValue) {
            _showPicker.wrappedValue = newValue
        }
    private var _showPicker: skip.ui.State<Boolean>

    internal var job: Job = Job()
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    // Called after a photo attachment has been saved.
    internal var onDidSave: ((Attachment) -> Unit)? = null
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    /**
     * The trailing privatep parameter keeps this signature apart from the public one; scopy
     * reaches it with a positional showPicker, so copies keep the current picker flag while new
     * buttons start at false.
     */
    private constructor(showPicker: Boolean = false, job: Job, onDidSave: ((Attachment) -> Unit)? = null, privatep: Nothing? = null) {
        this._showPicker = skip.ui.State(showPicker)
        this.job = job
        this.onDidSave = onDidSave
    }

    constructor(job: Job, onDidSave: ((Attachment) -> Unit)? = null): this(job = job, onDidSave = onDidSave, privatep = null) {
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            val context = LocalContext.current.sref()
            // When permission is missing the tap only requests it and leaves the picker closed, so
            // the user has to tap again after granting.
            val action = FloatingToolbarButtonAction("jobaction_camera") {
                if (!isCameraPermissionGranted(context)) {
                    requestCameraRecordingPermission(context)
                } else {
                    showPicker = true
                }
            }
            // Built over _showPicker directly, so CameraView can set the flag back and the change
            // lands in the remembered state.
            val binding = Binding({ _showPicker.wrappedValue }, { it -> _showPicker.wrappedValue = it })
            CameraView(action, binding) { photo ->
                photo.active = true
                photo.created_by_staff_uuid = Staff.currentStaffMemberUUID()
                photo.related_object = "job"
                photo.related_object_uuid = job.UUID
                photo.attachment_source = "PHOTO"
                // Commit happens before the callback, so onDidSave always receives an attachment
                // that has already been committed.
                photo.commit()
                DLog("Photo Saved!")
                onDidSave?.invoke(photo)
            }.Compose(composectx)
            ComposeResult.ok
        }
    }

    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun ComposeContent(composectx: ComposeContext) {
        // Swaps the constructor's State for the remembered one, saved through the context's
        // stateSaver, so the picker flag persists across recompositions.
        val rememberedshowPicker by rememberSaveable(stateSaver = composectx.stateSaver as Saver<skip.ui.State<Boolean>, Any>) { mutableStateOf(_showPicker) }
        _showPicker = rememberedshowPicker

        // Must run after the swap so the body reads the remembered state.
        super.ComposeContent(composectx)
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    override fun scopy(): MutableStruct = FloatingToolbarCameraButton(showPicker, job, onDidSave)

    companion object {
        internal fun isCameraPermissionGranted(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        }

        internal fun requestCameraRecordingPermission(context: Context) {
            val activity = UIApplication.shared.androidActivity.sref()
            // With no current activity nothing is requested and the call returns silently;
            // otherwise camera and storage permissions are requested together under request code
            // 1.
            if (activity != null) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    1
                )
            }
        }
    }
}
