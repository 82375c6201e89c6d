/*
 * Draws the first white logo circle, sized by the owning logo view's repeat flag.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.Circle
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class SpinningLogoCircleOne(val logoView: SpinningLogoView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(28885001)
        // Size follows isRepeatOn: true gives a 25 by 25 circle and false gives 40 by 40, the
        // reverse of the second circle.
        Circle().fill(Color.white).frame(width = if (logoView.isRepeatOn) 25.0 else 40.0, height = if (logoView.isRepeatOn) 25.0 else 40.0).Compose(composectx, composer, changed and 0xe or 0x40)
        val result = ComposeResult.ok
        composer.endReplaceGroup()
        return result
    }
}
