package service.m8

import androidx.compose.runtime.Composable

import service.m8.data.Job

import skip.lib.Task
import skip.ui.ComposeContext
import skip.ui.ComposeResult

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
        val ComposeResult_ok: ComposeResult
        ComposeResult_ok = ComposeResult.ok
        return ComposeResult_ok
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
