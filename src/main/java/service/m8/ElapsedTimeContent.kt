/*
 * Shows a running timer and a status word for the checked-in job. When the text appears, it seeds
 * cell.elapsedTime from the state manager and subscribes to formatted updates, writing each one
 * back into the cell. When the text disappears, it cancels that subscription and clears it, so
 * this appear/disappear pair manages cell.timerSubscription.
 */
package service.m8

import skip.ui.Color
import skip.ui.Font
import skip.ui.LocalizedStringKey
import skip.ui.Text

internal class ElapsedTimeContent(
    private val cell: JobAddressCell,
): kotlin.jvm.functions.Function3<skip.ui.ComposeContext, androidx.compose.runtime.Composer, Int, skip.ui.ComposeResult> {
    override fun invoke(composectx: skip.ui.ComposeContext, composer: androidx.compose.runtime.Composer, changed: Int): skip.ui.ComposeResult {
        composer.startReplaceableGroup(1335270774)
        val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
        interpolation.appendInterpolation(cell.elapsedTime)
        Text(LocalizedStringKey(interpolation)).foregroundColor(Color.white).bold().font(Font.callout).monospaced().onAppear { onAppearAction(cell) }.onDisappear { onDisappearAction(cell) }.Compose(composectx, composer, (changed and 0xe) or 0x40)
        // The label depends on whether the user is still on the way to the job
        var statusLabel = if (kotlin.run l@{
            return@l cell.stateManager.intCurrentUserState.contains(element = StateManager.UserStateControllerState.navigatingToJobState)
        }) "Arrived" else null
        // Any case other than navigating falls back to "Check Out", so the label is never null by
        // the time it is drawn.
        if (statusLabel == null) {
            statusLabel = "Check Out"
        }
        Text(statusLabel).foregroundColor(Color.white).bold().font(Font.callout).Compose(composectx, composer, (changed and 0xe) or (Text.`$stable` shl 3))
        composer.endReplaceableGroup()
        return skip.ui.ComposeResult.ok
    }

    private fun onAppearAction(cell: JobAddressCell) {
        // The time is set before subscribing so the text shows a current value before the first
        // update arrives.
        cell.elapsedTime = StateManager.shared.calculateCurrentStateTime()
        cell.timerSubscription = StateManager.shared.subscribe { elapsedTimeFormatted: String ->
            cell.elapsedTime = elapsedTimeFormatted
            Unit
        }
    }

    private fun onDisappearAction(cell: JobAddressCell) {
        // The safe call does nothing if no subscription is stored.
        cell.timerSubscription?.cancel()
        // Clearing the field means a later disappear finds nothing left to cancel.
        cell.timerSubscription = null
    }
}
