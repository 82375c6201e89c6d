/*
 * Renders the add-attachment button body: an HStack wrapping the shared label content, composed
 * inside a replace group that opens before the stack and closes after it.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack

internal object AddAttachmentButtonContent: (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(720911090)
        // Passes the caller's low change bits together with HStack's stability value shifted left
        // by three.
        HStack {
            ComposeBuilder(AddAttachmentLabelContent)
        }.Compose(composectx, composer, (changed and 0b1110) or (HStack.`$stable` shl 3))
        val returnResult = ComposeResult.ok
        composer.endReplaceGroup()
        return returnResult
    }
}
