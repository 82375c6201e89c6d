package service.m8

import androidx.compose.runtime.Composable

import service.m8.data.Job

import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class JobItemCardContent(private val item: Job) {
    @Composable fun Compose(composectx: ComposeContext): ComposeResult {
        // The list item is built with a null second argument because only the job itself is shown
        // here.
        JobCardView(JobViewModel(JobListItem(item, null))).Compose(composectx)
        return ComposeResult.ok
    }
}
