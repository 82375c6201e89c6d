/*
 * Shows the challenge view's message in the secondary colour, with a spacer on each side so it
 * sits centred in the horizontal stack that contains it.
 */
package mibetec.module

import androidx.compose.runtime.Composable

import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Spacer
import skip.ui.Text

class SubtitleView(private val authChallengeView: AuthChallengeView) {
    @Composable
    internal fun content(composectx: ComposeContext): ComposeResult {
        Spacer().Compose(composectx)

        Text(authChallengeView.challengeMessage)
            .foregroundStyle(Color.secondary)
            .Compose(composectx)

        Spacer().Compose(composectx)

        return ComposeResult.ok
    }
}
