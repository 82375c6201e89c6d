/*
 * Renders one named section from a map of checklist items grouped by section. It always draws a
 * spacer with a hidden row separator. It adds the section title and one row per item only when the
 * map holds that section. Items are keyed by their id.
 */
package service.m8

import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.sref
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.ForEach
import skip.ui.Spacer
import skip.ui.Text
import skip.ui.Visibility

// One checklist section: a separating spacer, the section title and its items.
internal fun checklistSectionContent(sectionChecklistItemPairs: Dictionary<String, Array<ChecklistItem>>, section: String): ComposeBuilder {
    return ComposeBuilder { composectx: ComposeContext ->
        Spacer()
            .padding(Edge.Set.vertical, 8.0)
            .background(Color.secondary)
            .listRowSeparator(Visibility.hidden)
            .Compose(composectx)

        // A section missing from the map gives only the spacer, with no title and no rows.
        sectionChecklistItemPairs[section].sref()?.let { checklistItems ->
            Text(section)
                .Compose(composectx)
            ForEach(checklistItems, id = { it.id }) { item ->
                checklistItemContent(item)
            }
                .Compose(composectx)
        }
        ComposeResult.ok
    }
}
