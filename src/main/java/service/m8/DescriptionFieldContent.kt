package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

// Editor for the job description; saving stores and commits the job.
internal fun JobCardView.descriptionFieldContent(): ComposeBuilder {
    return ComposeBuilder { composectx: ComposeContext ->
        TextEditView(viewModel.job.job_description, "Job Description") { savedText ->
            viewModel.job.job_description = savedText
            // The text is assigned to the job before the commit, so the commit stores the edited
            // text.
            viewModel.job.commit()
        }
            .Compose(composectx)
        ComposeResult.ok
    }
}
