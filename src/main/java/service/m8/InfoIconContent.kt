/*
 * Draws the green "info.circle" image with zero horizontal padding. JobNameButtonContent uses it
 * as the label of its info button, passing this single shared object each time.
 */
package service.m8

import skip.lib.Double
import skip.ui.Color
import skip.ui.Edge
import skip.ui.Image

internal object InfoIconContent: kotlin.jvm.functions.Function3<skip.ui.ComposeContext, androidx.compose.runtime.Composer, Int, skip.ui.ComposeResult> {
    override fun invoke(composectx: skip.ui.ComposeContext, composer: androidx.compose.runtime.Composer, changed: Int): skip.ui.ComposeResult {
        composer.startReplaceableGroup(-147180806)
        Image("info.circle").foregroundColor(Color.green).padding(Edge.Set.horizontal, Double(0)).Compose(composectx, composer, (changed and 0xe) or 0x40)
        composer.endReplaceableGroup()
        return skip.ui.ComposeResult.ok
    }
}
