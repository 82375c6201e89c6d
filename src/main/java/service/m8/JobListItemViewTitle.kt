/*
 * Draws the title line of a row: a bold, single-line label followed by the job number in gray at
 * the trailing edge.
 */
package service.m8

import skip.lib.infinity
import androidx.compose.runtime.Composable
import skip.ui.Alignment
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Font
import skip.ui.LocalizedStringKey
import skip.ui.Text

// Title row: work order date or company name, followed by the job number
@Composable
internal fun JobListItemViewTitle(view: JobListItemView, composectx: ComposeContext): ComposeResult {
    // An infinite maxWidth makes the label take all leftover width, which pushes the job number to
    // the right end of the row.
    Text(if (view.isScheduled) view.formattedWorkOrderDate else view.model.job.getCompanyName())
        .font(Font.body)
        .bold()
        .foregroundColor(Color.primary)
        .lineLimit(1)
        .frame(maxWidth = Double.infinity, alignment = Alignment.leading)
        .Compose(composectx)
    // The job number is built as a localized key reading "#" followed by generated_job_id, for
    // example "#1042".
    val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
    interpolation.appendLiteral("#")
    interpolation.appendInterpolation(view.model.job.generated_job_id)
    Text(LocalizedStringKey(interpolation))
        .font(Font.body)
        .font(Font.caption)
        .foregroundColor(Color.gray)
        .lineLimit(1)
        .frame(alignment = Alignment.trailing)
        .Compose(composectx)
    return ComposeResult.ok
}
