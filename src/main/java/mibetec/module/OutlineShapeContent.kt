/*
 * Strokes a rounded rectangle with corner radius 4 and a 1-unit line in the app tint, inside a
 * single replaceable group. AuthScreenContent uses it as the overlay that outlines the Sign In
 * button.
 */
package mibetec.module

import androidx.compose.runtime.Composer
import service.m8.uikit.appTint
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal object OutlineShapeContent: (ComposeContext, Composer, Int) -> ComposeResult {
    fun render(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(571930034)
        // The radius 4 matches the cornerRadius(4) given to the Try for Free button, so the two
        // buttons have the same corners.
        skip.ui.RoundedRectangle(skip.lib.Double(4))
            .stroke(skip.ui.Color.appTint, skip.lib.Double(1)).Compose(composectx, composer, changed and 0b1110 or 0x40)
        val tmpreturn = skip.ui.ComposeResult.ok
        composer.endReplaceableGroup()
        return tmpreturn
    }

    override operator fun invoke(p1: ComposeContext, p2: Composer, p3: Int): ComposeResult = render(p1, p2, p3)
}
