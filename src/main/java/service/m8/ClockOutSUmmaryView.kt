/*
 * Shows a plain list under the title Summary. Its Time section is filled by CheckOutJobDetailsRow,
 * the same rows JobSummaryView uses, and it ends with a green Continue link.
 */
package service.m8

import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.LocalizedStringKey
import skip.ui.NavigationLink
import skip.ui.Section
import skip.ui.Text
import skip.ui.View

/**
 * Last safety step: the times recorded so far, then on to the job details ("JobDetails"), where the
 * job is marked complete or not.
 */
internal class ClockOutSUmmaryView: View {
    constructor() {
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            List {
                ComposeBuilder { composectx: ComposeContext ->
                    Section(LocalizedStringKey("Time")) {
                        // This builder's result is the ComposeResult that CheckOutJobDetailsRow
                        // returns.
                        ComposeBuilder { composectx: ComposeContext ->
                            CheckOutJobDetailsRow(composectx)
                        }
                    }.Compose(composectx)
                    // Pushes the string value "JobDetails" onto the navigation path; nothing is
                    // saved here first.
                    NavigationLink(value = "JobDetails") {
                        Text(LocalizedStringKey("Continue")).customButtonStyle(Color.green)
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }
            .listStyle(ListStyle.plain)
            .navigationTitle(LocalizedStringKey("Summary"))
            .Compose(composectx)
        }
    }
}
