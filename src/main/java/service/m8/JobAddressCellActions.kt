/*
 * Builds the body of a job address cell: a job name row, the address capped at two lines, an
 * optional primary contact row, and a status button whose tap depends on the shared check-in
 * state. The button either sets flags on the cell, which drive the checkout wizard, the navigation
 * dialog and a check-in conflict dialog, or calls StateManager directly to end navigation or check
 * in. The conflict dialog is bound to the cell's backing state, so dismissing it resets the flag.
 */
package service.m8

import skip.lib.count
import skip.ui.Binding
import skip.ui.Button
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.Font
import skip.ui.HStack
import skip.ui.LocalizedStringKey
import skip.ui.Text
import skip.ui.View

internal class JobAddressCellActions: View {
    private val cell: JobAddressCell
    private val context: android.content.Context
    constructor(cell: JobAddressCell, context: android.content.Context) {
        this.cell = cell
        this.context = context
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            HStack {
                ComposeBuilder(JobNameButtonContent(cell))
            }.padding(Edge.Set.vertical, 0.0)
            .Compose(composectx)

            Text(cell.job.job_address)
                .lineLimit(2)
                .font(Font.body)
                .foregroundColor(Color.gray)
                .Compose(composectx)

            // The contact row appears only when the job has a primary contact.
            cell.job.getPrimaryJobContact()?.let { primaryJobContact ->
                HStack {
                    ComposeBuilder(PhoneContactContent(primaryJobContact, context = context))
                }.Compose(composectx)
            }

            // When this job is the checked-in one, the navigating state is checked first and ends
            // navigation; otherwise a checked-in state opens the checkout wizard, and with neither
            // state the tap does nothing.
            Button(action = {
                if (cell.job == cell.stateManager.checkedInJob) {
                    if (cell.stateManager.intCurrentUserState.contains(StateManager.UserStateControllerState.navigatingToJobState)) {
                        StateManager.shared.setNavigationEnd()
                    } else if (cell.stateManager.intCurrentUserState.contains(StateManager.UserStateControllerState.checkedInState)) {
                        cell.isPresentingCheckoutWizard = true
                    }
                } else {
                    // A different job already checked in raises the conflict dialog instead of
                    // checking this one in.
                    cell.stateManager.checkedInJob?.let { job ->
                        if (job != cell.job) {
                            cell.showCheckInConflictDialog = true
                        } else if (!cell.showNavigationDialog) {
                            // Jump immediately to navigation confirmation dialog.
                            if (cell.job.job_address.count < 1) {
                                cell.showNavigationDialog = false
                                StateManager.shared.setCheckIn(cell.job)
                            } else {
                                cell.showNavigationDialog = true
                            }
                        }
                    } ?: run {
                        // With no job checked in and no navigation dialog already showing, an
                        // empty address (count 0) checks in at once and skips navigation; any
                        // non-empty address shows the navigation dialog instead.
                        if (!cell.showNavigationDialog) {
                            // Jump immediately to navigation confirmation dialog.
                            if (cell.job.job_address.count < 1) {
                                cell.showNavigationDialog = false
                                StateManager.shared.setCheckIn(cell.job)
                            } else {
                                cell.showNavigationDialog = true
                            }
                        }
                    }
                }
            }, label = {
                ComposeBuilder(StatusBarContent(cell))
            })
            .confirmationDialog(
                LocalizedStringKey("Check In"),
                isPresented = Binding({ cell._showCheckInConflictDialog.wrappedValue }, { newValue -> cell._showCheckInConflictDialog.wrappedValue = newValue }),
                actions = {
                    ComposeBuilder(CheckInButtonContent(cell))
                },
                message = {
                    ComposeBuilder(CheckedInMessageContent)
                })
            .Compose(composectx)
            ComposeResult.ok
        }
    }
}
