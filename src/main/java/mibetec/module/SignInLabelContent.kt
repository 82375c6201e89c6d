/*
 * Draws the localized "Sign In" text, padded, stretched to full width and coloured with the app
 * tint, inside a single replaceable group. AuthScreenContent uses it as the Sign In button's
 * label, inside the tinted outline drawn by OutlineShapeContent.
 */
package mibetec.module

import androidx.compose.runtime.Composer
import service.m8.uikit.appTint
import skip.lib.infinity
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal object SignInLabelContent: (ComposeContext, Composer, Int) -> ComposeResult {
    fun render(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(-1777859549)
        // LocalizedStringKey looks the text up in the localization tables, so a missing
        // translation shows the key text.
        skip.ui.Text(skip.ui.LocalizedStringKey("Sign In"))
            .padding()
            .frame(maxWidth = Double.infinity)
            .foregroundColor(skip.ui.Color.appTint).Compose(composectx, composer, changed and 0b1110 or 0x40)
        val tmpreturn = skip.ui.ComposeResult.ok
        composer.endReplaceableGroup()
        return tmpreturn
    }

    override operator fun invoke(p1: ComposeContext, p2: Composer, p3: Int): ComposeResult = render(p1, p2, p3)
}
