package service.m8

import service.m8.data.Job
import skip.ui.View

/**
 * Edits the job's source; saving sets it and commits the job.
 */
internal class EditJobSourceView(private val job: Job): View {
    override fun body(): View = TextEditView(job.source, "Source") { savedText ->
        job.source = savedText
        job.commit()
    }
}
