/*
 * Draws a localized Back button; tapping it dismisses the challenge view this instance was built
 * with.
 */
package mibetec.module

import androidx.compose.runtime.Composable

import skip.ui.Button
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey

class BackButtonView(private val authChallengeView: AuthChallengeView) {
    @Composable
    internal fun content(composectx: ComposeContext): ComposeResult {
        Button(LocalizedStringKey("Back"), action = { goBack() })
        .Compose(composectx)

        return ComposeResult.ok
    }

    /**
     * Holds no state of its own; closing is left entirely to the challenge view.
     */
    private fun goBack() {
        authChallengeView.dismiss()
    }
}
