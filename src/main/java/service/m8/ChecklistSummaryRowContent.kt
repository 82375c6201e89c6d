/*
 * Lays out the description summary text in a horizontal stack, used as the label of the checklist
 * navigation link.
 */
package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack

internal fun JobCardView.checklistSummaryRowContent(): ComposeBuilder {
    return ComposeBuilder { composectx: ComposeContext ->
        HStack {
            checklistSummaryTextContent()
        }
            .Compose(composectx)
        ComposeResult.ok
    }
}
