/*
 * Shows a plain list under the title Check Out: a Job section with the number, company name and
 * gray address, then a Time section from CheckOutJobDetailsRow, then a green Start Check Out link.
 * The link pushes the string "immediateRisksAcknowledged". It repeats inline the lines that
 * CheckOutJobInfoView and CheckOutJobLocationView draw, because job is non-null here.
 */
package service.m8

import service.m8.data.Job
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Font
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.LocalizedStringKey
import skip.ui.NavigationLink
import skip.ui.Section
import skip.ui.Text
import skip.ui.View

/**
 * First page of the check-out wizard: the job being checked out of, its times so far, and the link
 * to the first check-out step.
 */
internal class JobSummaryView: View {
    /**
     * Non-null, so the Job section always has its three lines.
     */
    internal val job: Job

    constructor(job: Job) {
        this.job = job
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            List {
                ComposeBuilder { composectx: ComposeContext ->
                    Section(LocalizedStringKey("Job")) {
                        ComposeBuilder { composectx: ComposeContext ->
                            Text("Job #" + job.generated_job_id).font(Font.headline).Compose(composectx)
                            Text(job.getCompanyName()).Compose(composectx)
                            Text(job.job_address).foregroundColor(Color.gray).Compose(composectx)
                            ComposeResult.ok
                        }
                    }.Compose(composectx)
                    // Same time rows as ClockOutSUmmaryView, so both pages show the same figures.
                    Section(LocalizedStringKey("Time")) {
                        ComposeBuilder { composectx: ComposeContext ->
                            CheckOutJobDetailsRow(composectx)
                        }
                    }.Compose(composectx)
                    // The only way forward from here; it pushes a route string, not a view.
                    NavigationLink(value = "immediateRisksAcknowledged") {
                        Text(LocalizedStringKey("Start Check Out")).customButtonStyle(Color.green)
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }
            .listStyle(ListStyle.plain)
            .navigationTitle(LocalizedStringKey("Check Out"))
            .Compose(composectx)
        }
    }
}
