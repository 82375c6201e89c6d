package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeContext
import skip.ui.ComposeResult

// List row for a single inbox item; removed items render nothing.
internal class InboxEntryContent(
    private val item: InboxItem,
    private val view: InboxView
): Function3<ComposeContext, Composer, Int, ComposeResult> {
    /**
     * Every return path must close the replaceable group opened here, or the composer's group
     * stack goes out of balance.
     */
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(-1407313077)
        // Removed items still hold a list slot keyed by uuid, but they render nothing.
        if (!item.is_removed) {
            // Only the 0b1110 bits of changed are forwarded; 0b1000000 (64) is always added.
            view.inboxListItemView(item).Compose(composectx, composer, (0b1110 and changed) or 0b1000000)
        }
        val returnResult = ComposeResult.ok
        composer.endReplaceableGroup()
        return returnResult
    }
}
