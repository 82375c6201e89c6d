package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import skip.lib.MutableStruct
import skip.lib.Task
import skip.lib.Tuple2
import skip.lib.dictionaryOf
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View

internal class FloatingToolbarInboxConvertButton: View, MutableStruct {
    internal var model: InboxItemViewModel
        set(newValue) {
            // willmutate and didmutate bracket each change so the struct update notification fires
            // once per assignment.
            willmutate()
            field = newValue
            didmutate()
        }
    internal var onDidConvert: ((JobListItem) -> Unit)?
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var _createdJobList = skip.ui.State<JobListItem?>(null)
    internal var createdJobList: JobListItem?
        get() = _createdJobList.wrappedValue
        set(newvalue) {
            _createdJobList.wrappedValue = newvalue
        }

    internal var _isCreatingJob: skip.ui.State<Boolean>
    internal var isCreatingJob: Boolean
        get() = _isCreatingJob.wrappedValue
        set(newvalue) {
            _isCreatingJob.wrappedValue = newvalue
        }


    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            // Converts the current inbox item into a job
            FloatingToolbarButtonAction("inboxaction_convert_job", action = action@{ ->
                val strUUID = model.inboxItem?.uuid ?: return@action
                // An empty template UUID is sent with the item UUID; the action returns early with
                // no request when the model has no inbox item.
                val dict = dictionaryOf(Tuple2("strUUID", strUUID), Tuple2("strTemplateUUID", ""))
                // The request runs on the main actor, so state changes it triggers happen on the
                // UI thread.
                Task(isMainActor = true) { -> sendConvertRequest(dict) }
            })
            .fullScreenCover(isPresented = Binding(get = { _isCreatingJob.wrappedValue }, set = { it -> _isCreatingJob.wrappedValue = it })) { ->
                ComposeBuilder { composectx: ComposeContext -> ComposeResult.ok }
            }.Compose(composectx)
        }
    }

    override var supdate: ((Any) -> Unit)? = null

    override var smutatingcount = 0

    /**
     * The copy carries the current State values, not the State objects, so the copy and the
     * original do not share state.
     */
    override fun scopy(): MutableStruct = FloatingToolbarInboxConvertButton(model, onDidConvert, createdJobList, isCreatingJob)

    internal constructor(model: InboxItemViewModel, onDidConvert: ((JobListItem) -> Unit)? = null, createdJobList: JobListItem? = null, isCreatingJob: Boolean = false) {
        this.model = model
        this.onDidConvert = onDidConvert
        this._createdJobList = skip.ui.State(createdJobList)
        this._isCreatingJob = skip.ui.State(isCreatingJob)
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // Keep the state objects across recompositions
        this._createdJobList = rememberSaveable(stateSaver = composectx.stateSaver as Saver<skip.ui.State<JobListItem?>, Any>) { -> mutableStateOf(this._createdJobList) }.value
        this._isCreatingJob = rememberSaveable(stateSaver = composectx.stateSaver as Saver<skip.ui.State<Boolean>, Any>) { -> mutableStateOf(this._isCreatingJob) }.value
        // Must run after both State fields are reassigned, so the body reads the remembered
        // holders rather than the fresh ones.
        super.ComposeContent(composectx)
    }
}
