/*
 * Lays out one list row as a top-aligned HStack holding InboxTrailingColumnContent, which puts the
 * icon column beside the text column; InboxView.inboxListItemView wraps this row in the tap
 * Button.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack
import skip.ui.VerticalAlignment

// Top-aligned row layout of an inbox list item.
internal class InboxRowContent(
    private val item: InboxItem,
    private val view: InboxView
): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(-763774092)
        // Top alignment keeps the icons level with the sender line when the preview wraps onto a
        // second line.
        HStack(alignment = VerticalAlignment.top, content = {
            ComposeBuilder(InboxTrailingColumnContent(item, view))
        }).Compose(composectx, composer, (0b1110 and changed) or (HStack.`$stable` shl 3))
        val returnResult = ComposeResult.ok
        composer.endReplaceableGroup()
        return returnResult
    }
}
