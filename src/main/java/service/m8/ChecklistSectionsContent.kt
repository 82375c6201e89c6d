/*
 * Groups the job's checklist items by section name and composes one section block per group, or
 * nothing when the list is empty. Each block gets the whole grouped map plus its own key.
 */
package service.m8

import skip.lib.Array
import skip.lib.arrayOf
import skip.lib.dictionaryOf
import skip.lib.isEmpty
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ForEach

internal fun JobCardView.checklistSectionsContent(): ComposeBuilder {
    return ComposeBuilder { composectx: ComposeContext ->
        if (viewModel.checklistItems.count > 0) {
            // Group the checklist items by section name; items without one go under "Checklist".
            val sectionChecklistItemPairs = viewModel.checklistItems.reduce(into = dictionaryOf<String, Array<ChecklistItem>>()) { result, checklist ->
                val section = if (checklist.jobCheckList.section_name.isEmpty) "Checklist" else "${checklist.jobCheckList.section_name}"
                // The first item of a section creates that section's empty array, so the append
                // below always finds one. For example, two items in "Safety" give one key holding
                // both, in their input order.
                if (result.value[section] == null) {
                    result.value[section] = arrayOf()
                }
                result.value[section]?.append(checklist)
            }
            ForEach(Array(sectionChecklistItemPairs.keys), id = { it }) { section ->
                checklistSectionContent(sectionChecklistItemPairs, section)
            }
                .Compose(composectx)
        }
        ComposeResult.ok
    }
}
