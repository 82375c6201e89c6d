/*
 * Shows an indeterminate spinner, used as the AsyncImage placeholder while an attachment thumbnail
 * loads; it is composed in its own replace group with the caller's change bits passed through.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ProgressView

internal object ProgressContent: (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-1124083496)
        ProgressView()
            .Compose(composectx, composer, (changed and 0b1110) or (ProgressView.`$stable` shl 3))
        val returnResult = ComposeResult.ok
        composer.endReplaceGroup()
        return returnResult
    }
}
