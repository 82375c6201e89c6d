package service.m8

import service.m8.data.Attachment
import service.m8.data.ObjectFilter
import skip.ui.Text
import skip.ui.View

/**
 * One row with the number of files attached to the job.
 */
internal class AttachmentsSummaryView(private val viewModel: JobViewModel): View {
    override fun body(): View {
        val filter = ObjectFilter()
        filter.setFieldFilter("related_object", "job")
        viewModel.job.uuid?.let { filter.setFieldFilter("related_object_uuid", it) }
        return Text(verbatim = "Attachments: " + Attachment.recordSearch(filter).count)
    }
}
