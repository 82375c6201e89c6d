/*
 * Places the Back button in the leading slot of the top bar as a toolbar item, passing along the
 * same challenge view so that tapping it dismisses that view.
 */
package mibetec.module

import androidx.compose.runtime.Composable

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ToolbarItem
import skip.ui.ToolbarItemPlacement
import skip.ui.View

class ToolbarBackItemView(private val authChallengeView: AuthChallengeView) {
    @Composable
    internal fun content(composectx: ComposeContext): ComposeResult {
        ToolbarItem(placement = ToolbarItemPlacement.topBarLeading,
            content = { backButtonView() })
        .Compose(composectx)

        return ComposeResult.ok
    }

    private fun backButtonView(): View {
        return ComposeBuilder { composectx -> BackButtonView(authChallengeView).content(composectx) }
    }

}
