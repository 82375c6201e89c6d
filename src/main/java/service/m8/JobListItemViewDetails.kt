/*
 * Builds the text of a row: the title line, then one body line, then a gray description snippet,
 * skipping any line whose text is empty.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.Font
import skip.ui.HStack
import skip.ui.Text

@Composable
internal fun JobListItemViewDetails(view: JobListItemView, composectx: ComposeContext): ComposeResult {
    HStack {
        ComposeBuilder { composectx: ComposeContext -> JobListItemViewTitle(view, composectx) }
    }.padding(Edge.Set.vertical, 0.0).Compose(composectx)
    // Scheduled rows show the company name here, since their title holds the work order date;
    // unscheduled rows already have the company name as their title, so they show the job address.
    val scheduledDetails = if (view.isScheduled) view.model.job.getCompanyName() else view.model.job.job_address
    // An empty string composes no Text at all, so no blank line takes up space.
    if (scheduledDetails != "") {
        Text(scheduledDetails).font(Font.body).foregroundColor(Color.primary).Compose(composectx)
    }
    var jobDescription: String = view.model.job.getJobDescriptionSnippet()
    if (jobDescription != "") {
        Text(jobDescription)
            .font(Font.subheadline)
            .foregroundColor(Color.gray)
            .Compose(composectx)
    }
    return ComposeResult.ok
}
