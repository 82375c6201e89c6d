/*
 * Reads the description from viewModel.item.job and strips its checklist lines before showing it
 * as plain text.
 */
package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Text

// Job description without its checklist lines.
internal fun JobCardView.checklistSummaryTextContent(): ComposeBuilder {
    return ComposeBuilder { composectx: ComposeContext ->
        Text(viewModel.item.job.job_description.removeChecklistItems())
            .Compose(composectx)
        ComposeResult.ok
    }
}
