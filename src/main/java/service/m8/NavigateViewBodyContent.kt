/*
 * Renders a navigation prompt for a job: an optional "Notify Client" toggle followed by three
 * buttons. Each button reports a result string, or null, through `view.onCompletion` and then
 * calls `view.dismiss()`. The caller decides what to do based on that value. The toggle writes
 * `view._notifyClient`, and `notifyAndNavigate` reads `view.notifyClient` to pick between
 * "NavigateAndNotifyClient" and "Navigate".
 */
package service.m8

import androidx.compose.runtime.Composable
import service.m8.uikit.SMColor
import skip.ui.Binding
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.Text
import skip.ui.Toggle
import skip.ui.VStack
import skip.ui.View

internal class NavigateViewBodyContent(private val view: NavigateView) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        Spacer().Compose(composectx)
        VStack(content = { navigateContent(view) }).padding().Compose(composectx)

        return ComposeResult.ok
    }

    companion object {

        private fun navigateContent(view: NavigateView): View {
            return ComposeBuilder { composectx: ComposeContext ->
                if (view.canNotifyClient) {
                    // The binding writes straight into `_notifyClient`, so the choice is read
                    // later by `notifyAndNavigate` at tap time rather than being copied here.
                    Toggle(isOn = Binding(get = { view._notifyClient.wrappedValue }, set = { it -> view._notifyClient.wrappedValue = it }), label = {
                        ComposeBuilder { composectx: ComposeContext ->
                            Text(LocalizedStringKey("Notify Client")).Compose(composectx)
                            ComposeResult.ok
                        }
                    }).padding().LargeButtonStyle(backgroundColor = SMColor.secondarySystemGroupedBackground(at = view.colorScheme)).Compose(composectx)
                    Spacer().frame(height = 36.0).Compose(composectx)
                }
                // Each button is paired with a different action. "Navigate to Job" calls
                // `notifyAndNavigate`, "Skip navigation" calls `checkIn`, and "Cancel" calls
                // `skipNavigation`.
                Button(action = { notifyAndNavigate(view) }) { navigateButtonContent(view) }.Compose(composectx)
                Button(action = { checkIn(view) }) { skipContent(view) }.Compose(composectx)
                Button(action = { skipNavigation(view) }) { cancelContent(view) }.Compose(composectx)
                ComposeResult.ok
            }
        }

        /**
         * The toggle state decides the reported string. For example, if notifyClient is true, the
         * caller receives "NavigateAndNotifyClient"; if it is false, the caller receives
         * "Navigate". Both branches dismiss after reporting.
         */
        private fun notifyAndNavigate(view: NavigateView) {
            if (view.notifyClient) {
                view.onCompletion("NavigateAndNotifyClient")
                view.dismiss()
            } else {
                view.onCompletion("Navigate")
                view.dismiss()
            }
        }

        private fun navigateButtonContent(view: NavigateView): View {
            return ComposeBuilder { composectx: ComposeContext ->
                Text(LocalizedStringKey("Navigate to Job")).bold().LargeButtonStyle(backgroundColor = SMColor.secondarySystemGroupedBackground(at = view.colorScheme)).Compose(composectx)
                ComposeResult.ok
            }
        }

        /**
         * Reports "CheckIn". This is the action behind the "Skip navigation" button.
         */
        private fun checkIn(view: NavigateView) {
            view.onCompletion("CheckIn")
            view.dismiss()
        }

        private fun skipContent(view: NavigateView): View {
            return ComposeBuilder { composectx: ComposeContext ->
                Text(LocalizedStringKey("Skip navigation")).bold().LargeButtonStyle(backgroundColor = SMColor.secondarySystemGroupedBackground(at = view.colorScheme)).Compose(composectx)
                ComposeResult.ok
            }
        }

        /**
         * Reports null, the only action that does so. This lets the caller tell the "Cancel"
         * button apart from the three string results.
         */
        private fun skipNavigation(view: NavigateView) {
            view.onCompletion(null)
            view.dismiss()
        }

        private fun cancelContent(view: NavigateView): View {
            return ComposeBuilder { composectx: ComposeContext ->
                Text(LocalizedStringKey("Cancel")).LargeButtonStyle(backgroundColor = SMColor.secondarySystemGroupedBackground(at = view.colorScheme)).Compose(composectx)
                ComposeResult.ok
            }
        }
    }
}
