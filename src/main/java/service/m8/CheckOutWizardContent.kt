/*
 * Shows the checkout wizard for a cell, passing two-way bindings to the cell's presenting flag and
 * job so the wizard can dismiss itself or change the job.
 */
package service.m8

import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View

internal class CheckOutWizardContent: View {
    private val cell: JobAddressCell
    constructor(cell: JobAddressCell) {
        this.cell = cell
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            CheckOutWizardView(Binding({ cell._isPresentingCheckoutWizard.wrappedValue }, { newValue -> cell._isPresentingCheckoutWizard.wrappedValue = newValue }), Binding({ cell._job.wrappedValue }, { newValue -> cell._job.wrappedValue = newValue })) {
                // Callback handed to the wizard; it updates the shared state through
                // setCheckOutOfJob.
                StateManager.shared.setCheckOutOfJob()
            }.Compose(composectx)
            ComposeResult.ok
        }
    }
}
