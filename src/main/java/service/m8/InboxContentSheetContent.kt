/*
 * Composes InboxContentView for the view's selectedInboxItem inside one replaceable group and
 * always returns ComposeResult.ok; InboxDetailNavContent uses it as the root of the navigation
 * stack in the detail sheet.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeContext
import skip.ui.ComposeResult

// Detail view for the currently selected inbox item.
internal class InboxContentSheetContent(
    private val view: InboxView
): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(-525500297)
        InboxContentView(view.selectedInboxItem).Compose(composectx, composer, 0b1000000 or (0b1110 and changed))
        val returnResult = ComposeResult.ok
        composer.endReplaceableGroup()
        return returnResult
    }
}
