/*
 * A message-composing screen that keeps its text, a list of attachments and a selection of
 * attachment entries in State objects. The toolbar button ends the flow through saveAction, which
 * closes the view and then passes the text and the selected attachments to onCompletion. When a
 * job UUID is given, the attachment list is loaded on appearance by a record search tied to that
 * job. ComposeContent has to run before body or saveAction, because it replaces the three State
 * objects with remembered ones and assigns the lateinit dismiss action.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import service.m8.data.Attachment
import service.m8.data.ObjectFilter
import service.m8.data.SMUUID
import skip.lib.Array
import skip.lib.arrayOf
import skip.lib.sref
import skip.ui.Binding
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.EnvironmentValues
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.State
import skip.ui.TextField
import skip.ui.View
import skip.ui.DismissAction

internal class ComposeMessageView: View {
    
    /**
     * This is the constructor-built State. ComposeContent replaces it with the remembered
     * instance, so it only supplies the starting text.
     */
    internal var _text: State<String>
    internal var text: String
        get() {
            return _text.wrappedValue
        }
        set(newValue) {
            _text.wrappedValue = newValue
        }
    internal var _attachments: State<Array<Attachment>>
    internal var attachments: Array<Attachment>
        get() {
            // The closure given to sref writes updates back through this property's setter, so
            // changes to the returned array reach the State.
            return _attachments.wrappedValue.sref({ this.attachments = it })
        }
        set(newValue) {
            _attachments.wrappedValue = newValue.sref()
        }
    /**
     * Holds wrapper entries rather than attachments. saveAction unwraps each one through its item.
     */
    internal var _selectedAttachments: State<Array<AttachmentListViewItem>>
    internal var selectedAttachments: Array<AttachmentListViewItem>
        get() {
            return _selectedAttachments.wrappedValue.sref({ this.selectedAttachments = it })
        }
        set(newValue) {
            _selectedAttachments.wrappedValue = newValue.sref()
        }
    
    internal val placeHolder: String
    internal val title: String
    internal val buttonTitle: String
    /**
     * When this is null, onAppear skips the search, and attachments keeps the value it was
     * constructed with (empty through the internal constructor).
     */
    internal val jobUUID: SMUUID?
    

    internal constructor(text: String = "", placeHolder: String, title: String, buttonTitle: String, jobUUID: SMUUID? = null, onCompletion: (String, Array<Attachment>) -> Unit) : this(text = text, placeHolder = placeHolder, title = title, buttonTitle = buttonTitle, jobUUID = jobUUID, onCompletion = onCompletion, privatep = null)
    /**
     * The Nothing? parameter only gives this constructor a different signature. Through the
     * internal constructor, attachments and selectedAttachments always start empty.
     */
    private constructor(text: String = "", attachments: Array<Attachment> = arrayOf<Attachment>(), selectedAttachments: Array<AttachmentListViewItem> = arrayOf<AttachmentListViewItem>(), placeHolder: String, title: String, buttonTitle: String, jobUUID: SMUUID? = null, onCompletion: (String, Array<Attachment>) -> Unit, privatep: Nothing? = null) {
        this._text = State<String>(initialValue = text)
        this._attachments = State<Array<Attachment>>(initialValue = attachments.sref())
        this._selectedAttachments = State<Array<AttachmentListViewItem>>(initialValue = selectedAttachments.sref())
        this.placeHolder = placeHolder
        this.title = title
        this.buttonTitle = buttonTitle
        this.jobUUID = jobUUID
        this.onCompletion = onCompletion
    }
    internal val onCompletion: (String, Array<Attachment>) -> Unit

    /**
     * Reading this before ComposeContent has assigned it throws, so saveAction depends on the view
     * having been composed.
     */
    internal lateinit var dismiss: DismissAction
    
    internal fun saveAction() {
        dismiss()    //move to close the popup BEFORE we call our callback
        // The result follows selection order. For example, two selected entries produce a
        // two-element array in that same order.
        val selectedArray: Array<Attachment> = selectedAttachments.map({ it.item })
        onCompletion(text, selectedArray)
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // The initializer only runs on first composition or when nothing has been restored. Later
        // compositions get the saved State back, which keeps user edits.
        val rememberedtext by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_text) }
        // Reassigning the backing field makes the accessors and the editor binding read the
        // remembered State rather than the one built in the constructor.
        _text = rememberedtext
        val rememberedattachments by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Array<Attachment>>, Any>) { mutableStateOf(_attachments) }
        _attachments = rememberedattachments
        val rememberedselectedAttachments by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Array<AttachmentListViewItem>>, Any>) { mutableStateOf(_selectedAttachments) }
        _selectedAttachments = rememberedselectedAttachments
        // The action is taken from the shared environment values on each composition.
        dismiss = EnvironmentValues.shared.dismiss
        super.ComposeContent(composectx)
    }

    override fun body(): View = ComposeBuilder { composectx: ComposeContext ->
        List(content = { ComposeBuilder { composectx: ComposeContext ->
            ComposeBuilder(AttachmentsSectionContent(this)).Compose(composectx)
            ComposeResult.ok
        } })
        .navigationTitle(title)
        .listStyle(ListStyle.plain)
        .toolbar(content = { ComposeBuilder { composectx: ComposeContext ->
            Button(buttonTitle, action = { saveAction() }).Compose(composectx)
            ComposeResult.ok
        } })
        .onAppear(perform = {
            if (jobUUID != null) {
                // Both field filters are applied to one search: related_object equal to "job" and
                // related_object_uuid equal to this view's job UUID.
                val filter = ObjectFilter()
                filter.setFieldFilter(strFieldName = "related_object", fieldValue = "job")
                filter.setFieldFilter(strFieldName = "related_object_uuid", uuidFieldValue = jobUUID)
                // The whole list is replaced each time the view appears, and selectedAttachments
                // is left unchanged by this reload.
                attachments = Attachment.recordSearch(objectFilter = filter)
            }
        }).Compose(composectx)
    }
}
