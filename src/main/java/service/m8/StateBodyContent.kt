/*
 * Shows a heading and an elapsed check-in time kept current by a subscription stored on the state
 * view, opened on appear and cancelled on disappear.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.Font
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.Text

internal class StateBodyContent(val heading: String, val stateView: StateView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-757889659)
        Text(heading).foregroundColor(Color.white).padding(Edge.Set.horizontal).Compose(composectx, composer, changed and 0xe or 0x40)
        Spacer().Compose(composectx, composer, changed and 0xe or (Spacer.`$stable` shl 3))
        Text(LocalizedStringKey(LocalizedStringKey.StringInterpolation(literalCapacity = 0, interpolationCount = 0).also { it.appendInterpolation(stateView.elapsedTime) })).foregroundColor(Color.white).padding(Edge.Set.horizontal).bold().font(Font.callout).monospaced().onAppear {
            // Seeds the text at once so it does not wait for the first subscription callback.
            stateView.elapsedTime = StateManager.shared.calculateElapsedCheckinTime()
            // Each callback stores the formatted string in stateView.elapsedTime, the value the
            // text interpolates.
            stateView.timerSubscription = StateManager.shared.subscribe { elapsedTimeFormatted: String ->
                stateView.elapsedTime = elapsedTimeFormatted
            }
        }.onDisappear {
            // Cancels and clears the subscription so that a later appear starts a fresh one.
            stateView.timerSubscription?.cancel()
            stateView.timerSubscription = null
        }.Compose(composectx, composer, changed and 0xe or 0x40)
        val result = ComposeResult.ok
        composer.endReplaceGroup()
        return result
    }
}
