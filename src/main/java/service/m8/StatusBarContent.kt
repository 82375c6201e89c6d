/*
 * Wraps CheckInOrStartContent in an HStack and applies customButtonStyle with a color chosen from
 * the cell's job and the user's current states. The same job equality test also decides, inside
 * CheckInOrStartContent, whether the timer or "Start Job" appears.
 */
package service.m8

import skip.ui.Color
import skip.ui.HStack
import skip.ui.View

internal class StatusBarContent(
    private val cell: JobAddressCell,
): kotlin.jvm.functions.Function3<skip.ui.ComposeContext, androidx.compose.runtime.Composer, Int, skip.ui.ComposeResult> {
    override fun invoke(composectx: skip.ui.ComposeContext, composer: androidx.compose.runtime.Composer, changed: Int): skip.ui.ComposeResult {
        composer.startReplaceableGroup(-1609498656)
        // Blue while navigating to the checked-in job, red once there, green when not checked in
        HStack(content = { makeStatusView(cell) }).customButtonStyle(if (cell.job == cell.stateManager.checkedInJob) if (kotlin.run l@{
                // The nested if means the user-state check runs only when the cell's job is the
                // checked-in one.
                return@l cell.stateManager.intCurrentUserState.contains(element = StateManager.UserStateControllerState.navigatingToJobState)
            }) Color.blue else Color.red else Color.green).Compose(composectx, composer, (changed and 0xe) or 0x40)
        composer.endReplaceableGroup()
        return skip.ui.ComposeResult.ok
    }

    /**
     * Each call builds a new CheckInOrStartContent for the given cell.
     */
    private fun makeStatusView(cell: JobAddressCell): View {
        return skip.ui.ComposeBuilder(CheckInOrStartContent(cell))
    }
}
