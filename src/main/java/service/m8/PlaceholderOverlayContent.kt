/*
 * Draws placeholder text over the editor only while the message text is empty. Once any text
 * exists, nothing is composed, though the replace group is still opened and closed.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.lib.infinity
import skip.lib.isEmpty
import skip.ui.Alignment
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Text

internal class PlaceholderOverlayContent(private val messageView: ComposeMessageView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(250459436)
        if (messageView.text.isEmpty) {
            // The secondary colour marks the text as a hint, and the two frames stretch it to fill
            // the editor, pinned top and then leading.
            Text(messageView.placeHolder)
                .foregroundStyle(Color.secondary)
                .frame(maxHeight = Double.infinity, alignment = Alignment.top)
                .frame(maxWidth = Double.infinity, alignment = Alignment.leading)
                .padding(20.0)
                .Compose(composectx, composer, (changed and 0b1110) or 0b01000000)
        }
        val returnResult = ComposeResult.ok
        composer.endReplaceGroup()
        return returnResult
    }
}
