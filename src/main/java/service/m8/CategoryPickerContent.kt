/*
 * Offers a single-choice list of the categories from Category.recordSearch(), preselecting the
 * job's current category_uuid. Saving writes the chosen uuid to the job and commits it. Each
 * category is reduced to a GenericItem that carries only its uuid and name.
 */
package service.m8

import service.m8.data.Category

import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class CategoryPickerContent(internal val view: JobCardView): ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        val categories = Category.recordSearch().compactMap { it -> GenericItem(uuid = it.uuid, name = it.name) }
        GenericListView(categories, title = "Job Category", selectedItem = view.viewModel.job.category_uuid, onSave = { it: GenericItem ->
            view.viewModel.job.category_uuid = it.uuid
            view.viewModel.job.commit()
        }).Compose(composectx)
        return ComposeResult.ok
    }
}
