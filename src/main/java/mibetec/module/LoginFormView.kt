/*
 * Lays out the two-step challenge form: the code field row, a divider, the challenge message, and
 * a tinted full-width Continue button, with spacers above and below. Each helper wraps a child
 * view in a ComposeBuilder over the same challenge view. Because of that, the typed code, the
 * shown message and the submission all read and write that one shared state. Tapping the button
 * starts an asynchronous task that sends the login.
 */
package mibetec.module

import androidx.compose.runtime.Composable

import service.m8.uikit.appTint

import skip.lib.Task
import skip.lib.infinity
import skip.ui.Button
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Divider
import skip.ui.Edge
import skip.ui.HStack
import skip.ui.Spacer
import skip.ui.View

internal class LoginFormView(private val authChallengeView: AuthChallengeView) {
    private fun passwordRowView(): View {
        return ComposeBuilder { composectx -> TwoStepCodeFieldView(authChallengeView).content(composectx) }
    }

    private fun subtitleViews(): View {
        return ComposeBuilder { composectx -> SubtitleView(authChallengeView).content(composectx) }
    }

    private fun submitLoginView(): Unit {
        // The tap action cannot suspend, so the suspend submit call runs inside a Task, and its
        // returned value is discarded.
        Task(true) {
                LoginSubmitter(authChallengeView).submitLogin()
            }
    }

    private fun continueLabelView(): View {
        return ComposeBuilder { composectx -> ContinueLabelView.content(composectx) }
    }

    @Composable
    internal fun body(composectx: ComposeContext): ComposeResult {
        Spacer().Compose(composectx)
        HStack {
            passwordRowView()
        }.Compose(composectx)
        Divider().Compose(composectx)

        HStack {
            subtitleViews()
        }.Compose(composectx)

        Button(action = { submitLoginView() },
            label = { continueLabelView() })
            .frame(maxWidth = Double.infinity)
            .background(Color.appTint)
            .cornerRadius(4.0)
            .padding(Edge.Set.vertical, 50.0)
            .Compose(composectx)

        Spacer().Compose(composectx)
        Spacer().Compose(composectx)

        return ComposeResult.ok
    }

}
