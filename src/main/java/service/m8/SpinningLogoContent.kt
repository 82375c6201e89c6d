/*
 * Lays out the spinning logo as two circles around a squashing ellipse, driven by the logo view's
 * repeat flags.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.lib.CGSize
import skip.ui.Animation
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Ellipse
import skip.ui.ZStack

internal class SpinningLogoContent(val logoView: SpinningLogoView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(1107200470)
        // With isRepeatOn true the first circle shifts 12 left, otherwise 12 right; the second
        // circle mirrors this, so the pair swaps sides.
        ZStack(content = { ComposeBuilder(SpinningLogoCircleOne(logoView)) }).offset(if (logoView.isRepeatOn) CGSize(-12.0, 0.0) else CGSize(12.0, 0.0)).Compose(composectx, composer, changed and 0xe or 0x40)
        // Height switches between 15 and 21 on isRepeatOn2, animated by a repeating 0.5 second
        // spring keyed to that flag.
        Ellipse().fill(Color.white).frame(width = 35.0, height = if (logoView.isRepeatOn2) 15.0 else 21.0).animation(Animation.spring(duration = 0.5).repeatForever(), value = logoView.isRepeatOn2).Compose(composectx, composer, changed and 0xe or 0x40)
        ZStack(content = { ComposeBuilder(SpinningLogoCircleTwo(logoView)) }).offset(if (logoView.isRepeatOn) CGSize(12.0, 0.0) else CGSize(-12.0, 0.0)).Compose(composectx, composer, changed and 0xe or 0x40)
        val result = ComposeResult.ok
        composer.endReplaceGroup()
        return result
    }
}
