/*
 * Offers a single-choice list of the job statuses in GenericItem.jobStatuses and writes the chosen
 * status name back to the job, then commits it.
 */
package service.m8

import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class JobStatusPickerContent(internal val view: JobCardView): ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        // Matching is by name; if the job's status equals no name in jobStatuses, selectedStatus
        // is null and a null selectedItem is passed.
        val selectedStatus = GenericItem.jobStatuses.first(where = { it.name == view.viewModel.job.status })
        GenericListView(GenericItem.jobStatuses, title = "Job Status", selectedItem = selectedStatus?.uuid, onSave = { it: GenericItem ->
            view.viewModel.job.status = it.name
            view.viewModel.job.commit()
        }).Compose(composectx)
        return ComposeResult.ok
    }
}
