/*
 * Draws the localized "Try for Free" text in white, padded and stretched to full width, inside a
 * single replaceable group. AuthScreenContent puts it on an app-tint background with corner radius
 * 4, and the white text depends on that fill for contrast.
 */
package mibetec.module

import androidx.compose.runtime.Composer
import skip.lib.infinity
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Text

internal object TryForFreeLabelContent: (ComposeContext, Composer, Int) -> ComposeResult {
    fun render(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(303876664)
        Text(LocalizedStringKey("Try for Free"))
            .padding()
            .frame(maxWidth = Double.infinity)
            .foregroundColor(skip.ui.Color.white)
            .Compose(composectx, composer, changed and 0b1110 or 0x40)
        val tmpreturn = skip.ui.ComposeResult.ok
        composer.endReplaceableGroup()
        return tmpreturn
    }

    /**
     * Lets the object be passed wherever a composable function value is expected, as
     * ComposeBuilder does.
     */
    override operator fun invoke(p1: ComposeContext, p2: Composer, p3: Int): ComposeResult = render(p1, p2, p3)
}
