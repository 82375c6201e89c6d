/*
 * Wraps one attachment's row body in an HStack and remembers the builder lambda across
 * recompositions, so the same lambda instance is reused while the attachment stays unchanged.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack
import skip.ui.View

internal class AttachmentRowContent(private val attachment: AttachmentListViewItem): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(1242490039)
        // The inner group holds only the remembered lambda and is closed before the HStack
        // composes.
        composer.startReplaceGroup(-288803923)
        // Reuse the remembered row content until the attachment changes
        val invalid = composer.changed(attachment)
        var content = composer.rememberedValue()
        // Rebuilds the lambda when the attachment differs from the last composition or nothing was
        // stored yet, as on first composition.
        if (invalid || content === Composer.Empty) {
            content = { ComposeBuilder(AttachmentItemContent(attachment)) }
            composer.updateRememberedValue(content)
        }
        @Suppress("UNCHECKED_CAST")
        val rowContent = content as () -> View
        composer.endReplaceGroup()
        HStack(content = rowContent)
            .Compose(composectx, composer, (changed and 0b1110) or (HStack.`$stable` shl 3))
        val returnResult = ComposeResult.ok
        composer.endReplaceGroup()
        return returnResult
    }
}
