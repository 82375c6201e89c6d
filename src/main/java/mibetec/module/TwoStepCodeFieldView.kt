package mibetec.module

import androidx.compose.runtime.Composable

import skip.foundation.Bundle
import skip.ui.Binding
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.Image
import skip.ui.LocalizedStringKey
import skip.ui.TextField

/**
 * Renders the icon and entry field for the two-step code; the typed value is held in the challenge
 * view's entered-code state.
 */
class TwoStepCodeFieldView(private val authChallengeView: AuthChallengeView) {
    @Composable
    internal fun content(composectx: ComposeContext): ComposeResult {
        Image("icon_login_password", bundle = Bundle.module)
            .scaledToFit()
            .frame(width = 36.0, height = 36.0)
            .padding(Edge.Set.horizontal, -4.0)
            .Compose(composectx)

        // Edits go straight into that shared state, so whatever is typed here is what the submit
        // step sends as the code.
        TextField(LocalizedStringKey("Two-Step Code"), Binding({ twoStepCode }, { setTwoStepCode(it) }))
            .Compose(composectx)

        return ComposeResult.ok
    }

    // The field reads and writes the challenge view's state.
    private val twoStepCode: String
        get() = authChallengeView.enteredCodeState.wrappedValue

    private fun setTwoStepCode(newValue: String) {
        // Writing wrappedValue updates the challenge view's state and recomposes views that read
        // it.
        authChallengeView.enteredCodeState.wrappedValue = newValue
    }

}
