/*
 * Shows a floating-toolbar button that turns the current inbox item into a job through a server
 * request. A tap starts a main-actor task that runs sendConvertRequest. That method raises
 * isCreatingJob, which also drives a full-screen cover, then posts the request and feeds a good
 * response into BackgroundSync. It then stores the new list item and passes it to onDidConvert.
 * ComposeContent swaps in remembered State objects before body reads them, and scopy rebuilds the
 * view from its four current values.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import service.m8.data.DBLink
import service.m8.data.Job
import service.m8.data.PersistentStore
import service.m8.data.SMUUID
import service.m8.kit.ErrorReportController
import service.m8.kit.URLPlatformRequestWithPath
import service.m8.kit.objectFromJSONString
import service.m8.kit.start
import skip.foundation.URLRequest
import skip.lib.Dictionary
import skip.lib.MutableStruct
import skip.lib.aserror
import skip.lib.Task
import skip.lib.Tuple2
import skip.lib.dictionaryOf
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View
import welrovex.module.BackgroundSync

internal class FloatingToolbarInboxConvertButton: View, MutableStruct {
    internal var model: InboxItemViewModel = InboxItemViewModel()
        set(newValue) {
            // willmutate and didmutate bracket the write so the MutableStruct mutation count and
            // supdate callback register a single change.
            willmutate()
            field = newValue
            didmutate()
        }
    internal var onDidConvert: ((JobListItem) -> Unit)? = null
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
            FloatingToolbarButtonAction("inboxaction_convert_job", buttonAction = action@{ ->
                val strUUID = model.inboxItem?.uuid ?: return@action
                val dict = dictionaryOf(Tuple2("strUUID", strUUID), Tuple2("strTemplateUUID", ""))
                Task(isMainActor = true) { -> sendConvertRequest(dict) }
            })
            .fullScreenCover(isPresented = Binding(get = { _isCreatingJob.wrappedValue }, set = { it -> _isCreatingJob.wrappedValue = it })) { ->
                ComposeBuilder { composectx: ComposeContext -> ComposeResult.ok }
            }.Compose(composectx)
        }
    }

    /**
     * Posts the conversion (mobile_inbox_convert_v1), stores the new job from the answer (one
     * graph-stream line) and hands it on as a list item.
     */
    private suspend fun sendConvertRequest(dict: Dictionary<String, String>) {
        // Raised before the network call so the cover appears for the whole wait.
        isCreatingJob = true
        try {
            val (statusCode, output) = URLRequest.start(URLRequest.URLPlatformRequestWithPath("mobile_inbox_convert_v1", dict))
            // Reads record.uuid from the JSON answer, and a missing or mistyped level gives null;
            // for example {"record":{"uuid":"a1"}} yields "a1".
            val uuid = ((output?.objectFromJSONString() as? Dictionary<String, Any?>)?.get("record") as? Dictionary<String, Any?>)?.get("uuid") as? String
            // All three checks must pass, so a 200 without record.uuid is still reported as an
            // error.
            if (statusCode == 200 && output != null && uuid != null) {
                val db = PersistentStore.shared.getDBContext()
                // Sync runs first so the record is in the local store before the Job for that uuid
                // is built and its data read.
                BackgroundSync.shared.processGraphRecordSyncResponse(output, db, DBLink(db))
                val item = JobListItem(Job(SMUUID(uuid)).also { it.data }, null)
                createdJobList = item
                onDidConvert?.invoke(item)
            } else {
                ErrorReportController.report("FloatingToolbarInboxConvertButton.sendConvertRequest: status $statusCode")
            }
        } catch (error: Throwable) {
            // Thrown errors are reported and execution still falls through to reset the flag.
            ErrorReportController.report(error.aserror())
        }
        // Reached after success, a bad status or a caught error, so the cover closes in each case.
        isCreatingJob = false
    }

    override var supdate: ((Any) -> Unit)? = null

    override var smutatingcount = 0

    /**
     * The copy carries the current values, but the constructor wraps them in new State objects.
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
        // Runs after both swaps so that body reads the remembered state.
        super.ComposeContent(composectx)
    }
}
