/*
 * Draws at most one status marker, then the message-type icon chosen by InboxView.getIcon.
 * is_converted is checked first, so a converted unread item shows the tick and not the blue dot,
 * and a read, unconverted item shows no marker.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.foundation.Bundle
import skip.lib.CGSize
import skip.ui.Circle
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Image

// Status marker (converted tick or unread dot) above the message type icon.
internal class InboxStatusIconContent(
    private val item: InboxItem,
    private val view: InboxView
): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(-464638034)
        if (item.is_converted) {
            composer.startReplaceableGroup(1872925285)
            // The tick and the dot share a 12 by 12 frame, so switching between them keeps the
            // column width the same.
            Image("icon_tick", bundle = Bundle.module).resizable().aspectRatio(contentMode = ContentMode.fit).frame(width = 12.0, height = 12.0).Compose(composectx, composer, (0b1110 and changed) or 0b1000000)
            composer.endReplaceableGroup()
        } else if (!item.is_read) {
            composer.startReplaceableGroup(1872937107)
            Circle().fill(Color.blue).frame(width = 12.0, height = 12.0).Compose(composectx, composer, (0b1110 and changed) or 0b1000000)
            composer.endReplaceableGroup()
        } else {
            // This empty group covers the no-marker case.
            composer.startReplaceableGroup(-2068266951)
            composer.endReplaceableGroup()
        }
        // The icon is 48 by 48 and is offset upward by 12, the same size as the marker, which
        // draws it closer to the marker above it.
        Image(view.getIcon(item.message_type), bundle = Bundle.module).resizable().aspectRatio(contentMode = ContentMode.fit).frame(width = 48.0, height = 48.0).offset(CGSize(0.0, -12.0)).Compose(composectx, composer, (0b1110 and changed) or 0b1000000)
        val returnResult = ComposeResult.ok
        composer.endReplaceableGroup()
        return returnResult
    }
}
