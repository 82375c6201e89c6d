/*
 * Wraps InboxContentSheetContent in a NavigationStack for the sheet that InboxView presents while
 * isShowingInboxItem is true; the same view reference is passed down, so the detail reads the
 * current selection.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.NavigationStack

// Wraps the item detail view in a navigation stack.
internal class InboxDetailNavContent(
    private val view: InboxView
): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(-568704671)
        // The flags passed on keep only the 0b1110 bits of changed and add the stability of
        // NavigationStack and ComposeBuilder, shifted left by 3.
        NavigationStack({
            ComposeBuilder(InboxContentSheetContent(view))
        }).Compose(composectx, composer, (0b1110 and changed) or ((NavigationStack.`$stable` or ComposeBuilder.`$stable`) shl 3))
        val returnResult = ComposeResult.ok
        composer.endReplaceableGroup()
        return returnResult
    }
}
