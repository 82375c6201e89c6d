package service.m8

import androidx.compose.runtime.Composable

import service.m8.data.Job

import skip.lib.Task
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.State
import skip.ui.VStack
import skip.ui.View

/// Toolbar content offering to convert the model's current inbox item into a job.
internal class InboxFloatingToolBarContent(private val toolBar: InboxFloatingToolBar) {
    @Composable
    operator fun invoke(context: ComposeContext): ComposeResult {
        // Only show the convert button for inbox items that are not yet converted, removed or archived.
        if (toolBar.model.inboxItem?.converted_to_job_uuid == "" && toolBar.model.inboxItem?.is_converted == false && toolBar.model.inboxItem?.is_removed == false && toolBar.model.inboxItem?.is_archived == 0) {
            // The callback only forwards to onConvert, so the button itself never changes the
            // model or the toolbar.
            FloatingToolbarInboxConvertButton(model = toolBar.model, onDidConvert = { item -> onConvert(item.job) }).Compose(context = context)
        }
        return ComposeResult.ok
    }

    private fun onConvert(job: Job) {
        // The job is handed to the toolbar before the item is changed, so it is set even when the
        // model has no inbox item.
        toolBar.presentJob = job

        // Mark the source inbox item as converted locally, then refresh the inbox feed in a task.
        toolBar.model.inboxItem?.converted_to_job_uuid = job.uuid?.toStringValue() ?: ""
        toolBar.model.inboxItem?.is_converted = true
        // The local flags are set first, so the item already reads as converted before the task
        // refreshes the feed; a null refreshInboxFeed makes the task do nothing.
        Task(true) {
            toolBar.model.refreshInboxFeed?.invoke()
        }
    }
}

/**
 * The inbox message's floating toolbar (InboxFloatingToolBarContent): a converted message's new
 * job opens in a sheet.
 */
internal class InboxFloatingToolBar: View {
    internal val model: InboxItemViewModel
    internal var presentJob: Job?
        get() = _presentJob.wrappedValue
        set(newValue) {
            _presentJob.wrappedValue = newValue
        }
    internal var _presentJob: State<Job?> = State(null)

    constructor(model: InboxItemViewModel) {
        this.model = model
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            VStack { ->
                ComposeBuilder { composectx: ComposeContext -> InboxFloatingToolBarContent(this)(composectx) }
            }
            .sheet(item = Binding({ _presentJob.wrappedValue }, { it -> _presentJob.wrappedValue = it })) { item ->
                ComposeBuilder { composectx: ComposeContext -> JobItemStackContent(item).Compose(composectx) }
            }.Compose(composectx)
        }
    }

    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun ComposeContent(composectx: ComposeContext) {
        val rememberedPresentJob by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Job?>, Any>) { mutableStateOf(_presentJob) }
        _presentJob = rememberedPresentJob
        super.ComposeContent(composectx)
    }
}
