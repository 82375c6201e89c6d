/*
 * Stateless object that wraps ShowFormLabelContent in a horizontal stack, and
 * FormResponseDetailsContent uses it as the label of the attachment navigation link.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal object ShowFormRowContent: (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(812723411)
        // The HStack lays out the icon, text and spacer side by side, which lets the spacer push
        // them to the leading edge.
        HStack {
            ComposeBuilder(ShowFormLabelContent)
        }.Compose(ctx, composer, (HStack.`$stable` shl 3) or (changed and 0b1110))
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
