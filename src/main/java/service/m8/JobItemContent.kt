/*
 * Builds a job card in two ways. One wraps a raw Job in a JobListItem with null as its second
 * argument. The other takes an existing JobListItem. Each creates a fresh JobViewModel for
 * JobCardView.
 */
package service.m8

import androidx.compose.runtime.Composable

import service.m8.data.Job

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View

internal class JobItemCardContent(private val item: Job) {
    @Composable fun Compose(composectx: ComposeContext): ComposeResult {
        JobCardView(JobViewModel(JobListItem(item, null))).Compose(composectx)
        return ComposeResult.ok
    }
}

internal class JobItemContent(val item: JobListItem): View {
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        JobCardView(viewModel = JobViewModel(item = item)).Compose(composectx)
    }
}
