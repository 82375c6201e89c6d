package service.m8

import service.m8.data.Job
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Font
import skip.ui.Text
import skip.ui.View

/**
 * The job's number and client at the top of the check-out details; nothing without a job.
 */
internal class CheckOutJobInfoView: View {
    /**
     * A null job composes nothing, and the body still returns ComposeResult.ok.
     */
    internal val job: Job?

    constructor(job: Job?) {
        this.job = job
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            job?.let { job ->
                Text("Job #" + job.generated_job_id).font(Font.headline).Compose(composectx)
                // Both lines go straight into the caller's container; they are not wrapped in a
                // stack of their own.
                Text(job.getCompanyName()).Compose(composectx)
            }
            ComposeResult.ok
        }
    }
}
