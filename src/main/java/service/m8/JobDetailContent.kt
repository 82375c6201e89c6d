/*
 * Wraps a JobCardView for one job in a NavigationStack, building a fresh JobViewModel from a
 * JobListItem each time invoke composes.
 */
package service.m8

import androidx.compose.runtime.Composable

import service.m8.data.Job

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.NavigationStack

/// Shows the given job's card inside a navigation stack.
internal class JobDetailContent(private val job: Job) {
    @Composable
    operator fun invoke(context: ComposeContext): ComposeResult {
        // The root builder composes the card and then returns ComposeResult.ok.
        NavigationStack(root = { ComposeBuilder { composectx: ComposeContext -> JobCardView(viewModel = JobViewModel(item = JobListItem(job, null))).Compose(context = composectx); ComposeResult.ok } }).Compose(context = context)
        return ComposeResult.ok
    }
}
