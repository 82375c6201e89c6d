/*
 * Builds the composable row for a single checklist item by composing its CheckListItemView into
 * the context.
 */
package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal fun checklistItemContent(item: ChecklistItem): ComposeBuilder {
    return ComposeBuilder { composectx: ComposeContext ->
        CheckListItemView(item)
            .Compose(composectx)
        ComposeResult.ok
    }
}
