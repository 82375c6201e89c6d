/*
 * Renders a "Check In" button. Tapping it clears the cell's check-in conflict flag, checks the
 * user out of the current job through the shared state manager, and then sets the cell's
 * navigation dialog flag.
 */
package service.m8

import skip.ui.Button
import skip.ui.LocalizedStringKey

internal class CheckInButtonContent(
    private val cell: JobAddressCell,
): kotlin.jvm.functions.Function3<skip.ui.ComposeContext, androidx.compose.runtime.Composer, Int, skip.ui.ComposeResult> {
    override fun invoke(composectx: skip.ui.ComposeContext, composer: androidx.compose.runtime.Composer, changed: Int): skip.ui.ComposeResult {
        composer.startReplaceableGroup(2015543743)
        // The tap action runs in this order, so the navigation dialog flag is set only after
        // setCheckOutOfJob has returned.
        Button(LocalizedStringKey("Check In"), action = {
            cell.showCheckInConflictDialog = false
            StateManager.shared.setCheckOutOfJob()
            cell.showNavigationDialog = true
        }).Compose(composectx, composer, (changed and 0xe) or (Button.`$stable` shl 3))
        composer.endReplaceableGroup()
        return skip.ui.ComposeResult.ok
    }
}
