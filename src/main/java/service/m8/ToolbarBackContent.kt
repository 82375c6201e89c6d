/*
 * Declares the toolbar item that holds the Back button for a FormResponseView at the leading edge
 * of the top bar. Its content is a BackButtonContent bound to the same view, and a tap on it calls
 * dismiss.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ToolbarItem
import skip.ui.ToolbarItemPlacement

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal class ToolbarBackContent(val view: FormResponseView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-1868844764)
        ToolbarItem(placement = ToolbarItemPlacement.topBarLeading) {
            ComposeBuilder(BackButtonContent(view))
        }.Compose(ctx, composer, (ToolbarItem.`$stable` shl 3) or (changed and 0b1110))
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
