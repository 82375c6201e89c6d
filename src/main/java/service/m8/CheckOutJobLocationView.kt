/*
 * Draws only the job's address in gray; with a null job the builder composes nothing and still
 * returns ok.
 */
package service.m8

import service.m8.data.Job
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Text
import skip.ui.View

/**
 * The job's address in the check-out details; nothing without a job.
 */
internal class CheckOutJobLocationView: View {
    /**
     * May be null, and the view then has no content.
     */
    internal val job: Job?

    constructor(job: Job?) {
        this.job = job
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            job?.let { job ->
                Text(job.job_address).foregroundColor(Color.gray).Compose(composectx)
            }
            ComposeResult.ok
        }
    }
}
