/*
 * Shows a floating toolbar call button for a job's contacts that have a phone number. Tapping it
 * opens a confirmation dialog with one number per contact, and choosing one opens the phone dialer
 * with that number. Whether the dialog is open is held in a skip.ui.State, which ComposeContent
 * replaces with a rememberSaveable copy before rendering. The job and onDidSave setters wrap each
 * change in willmutate/didmutate so the struct-copy machinery sees it.
 */
package service.m8

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext

import service.m8.data.Job

import skip.lib.*
import skip.ui.*

internal class FloatingToolbarPhoneButton: View, MutableStruct {
    internal var job: Job = Job()
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    private var isCallSheetPresented: Boolean
        get() = _isCallSheetPresented.wrappedValue
        set(newValue) {
            _isCallSheetPresented.wrappedValue = newValue
        }
    private var _isCallSheetPresented: skip.ui.State<Boolean>
    internal var onDidSave: (() -> Unit)? = null
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    // Takes an initial sheet flag so scopy can carry the current value; the trailing privatep
    // parameter keeps this signature distinct from the public constructor's.
    private constructor(job: Job, isCallSheetPresented: Boolean = false, onDidSave: (() -> Unit)? = null, privatep: Nothing? = null) {
        this.job = job
        this._isCallSheetPresented = skip.ui.State(isCallSheetPresented)
        this.onDidSave = onDidSave
    }

    // Public callers always start with the call sheet closed.
    constructor(job: Job, onDidSave: (() -> Unit)? = null): this(job = job, onDidSave = onDidSave, privatep = null) {
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            val context = LocalContext.current
            // Filter to contacts with any phone number (mobile or landline)
            val contacts = job.jobContacts.filter { contact ->
                !contact.mobile.isEmpty || !contact.phone.isEmpty
            }
            // When no contact has a mobile or landline, nothing is rendered, not even the button.
            if (contacts.count > 0) {
                FloatingToolbarButtonAction("jobaction_call", { isCallSheetPresented = true })
                    .confirmationDialog(LocalizedStringKey("Call Contact"), isPresented = Binding({ _isCallSheetPresented.wrappedValue }, { it -> _isCallSheetPresented.wrappedValue = it })) {
                        ComposeBuilder { composectx: ComposeContext ->
                            for (contact in contacts) {
                                // Prefer the mobile number, fall back to the landline
                                val number = if (!contact.mobile.isEmpty) contact.mobile else contact.phone
                                // Label and dialed number match: a contact with an empty mobile
                                // and phone "0123" shows and dials "0123". ACTION_DIAL only fills
                                // in the dialer and does not place the call.
                                Button(number, action = {
                                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)))
                                }).Compose(composectx)
                            }
                            ComposeResult.ok
                        }
                    }.Compose(composectx)
            }
            ComposeResult.ok
        }
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // The State object is restored through composectx.stateSaver. Assigning it back to the
        // field makes the property accessors and the dialog's Binding use the remembered instance
        // before super.ComposeContent runs.
        val rememberedIsCallSheetPresented by rememberSaveable(stateSaver = composectx.stateSaver as Saver<skip.ui.State<Boolean>, Any>) { mutableStateOf(_isCallSheetPresented) }
        _isCallSheetPresented = rememberedIsCallSheetPresented

        super.ComposeContent(composectx)
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    // Copies the current flag value into a fresh State, not the State instance itself.
    override fun scopy(): MutableStruct = FloatingToolbarPhoneButton(job, isCallSheetPresented, onDidSave)
}
