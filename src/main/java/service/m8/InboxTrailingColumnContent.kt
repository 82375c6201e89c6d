/*
 * Lays out the two columns of a row. First comes a trailing-aligned VStack with the status icons,
 * stretched to full height and pinned to the top. Second comes a leading-aligned VStack holding
 * InboxSubjectContent.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.lib.infinity
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HorizontalAlignment
import skip.ui.VStack
import skip.ui.Alignment

// Icon column stretched to full height, next to the text column.
internal class InboxTrailingColumnContent(
    private val item: InboxItem,
    private val view: InboxView
): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(1899832796)
        // An infinite maxHeight lets the icon column take the row's full height, and top alignment
        // keeps the icons at the top instead of centred beside a tall text column.
        VStack(alignment = HorizontalAlignment.trailing, content = {
            ComposeBuilder(InboxStatusIconContent(item, view))
        }).frame(maxHeight = Double.infinity, alignment = Alignment.top).Compose(composectx, composer, (0b1110 and changed) or 0b1000000)
        VStack(alignment = HorizontalAlignment.leading, content = {
            ComposeBuilder(InboxSubjectContent(item, view))
        }).Compose(composectx, composer, (VStack.`$stable` shl 3) or (0b1110 and changed))
        val returnResult = ComposeResult.ok
        composer.endReplaceableGroup()
        return returnResult
    }
}
