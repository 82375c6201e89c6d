/*
 * Draws the second white logo circle, whose size tracks the logo view's repeat flag inversely to
 * the first.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.Circle
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class SpinningLogoCircleTwo(val logoView: SpinningLogoView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(715016385)
        // isRepeatOn true gives 40 by 40 and false gives 25 by 25, so the two circles trade sizes
        // as the flag flips.
        Circle().fill(Color.white).frame(width = if (logoView.isRepeatOn) 40.0 else 25.0, height = if (logoView.isRepeatOn) 40.0 else 25.0).Compose(composectx, composer, changed and 0xe or 0x40)
        val result = ComposeResult.ok
        composer.endReplaceGroup()
        return result
    }
}
