/*
 * Adds a ProgressView at the top of the inbox VStack only while isSyncingFeed is true.
 * requestInboxFromServer sets that flag when it starts and clears it when it ends; at other times
 * only the empty group is emitted.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ProgressView

// Progress indicator shown while the feed is syncing.
internal class InboxSyncProgressContent(
    private val view: InboxView
): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(1504907514)
        if (view.isSyncingFeed) {
            ProgressView().Compose(composectx, composer, (0b1110 and changed) or (ProgressView.`$stable` shl 3))
        }
        val result = ComposeResult.ok
        composer.endReplaceableGroup()
        return result
    }
}
