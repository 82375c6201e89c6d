package service.m8

import service.m8.data.Job
import skip.ui.Text
import skip.ui.View

/**
 * The job description without its checklist lines.
 */
internal class JobDescriptionCell(private val job: Job): View {
    override fun body(): View = Text(verbatim = job.job_description.removeChecklistItems())
}
