/*
 * Shows the message text editor bound to the message view's text state. The binding's getter and
 * setter both go through _text.wrappedValue, so typing writes straight into that state. A gray
 * border, a 100-point minimum height and the placeholder overlay sit on top.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.Binding
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.TextEditor

internal class TextEditorContent(private val messageView: ComposeMessageView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(344912549)
        TextEditor(Binding({ messageView._text.wrappedValue }, { messageView._text.wrappedValue = it }))
            .border(Color.gray)
            .frame(minHeight = 100.0)
            .overlay { ComposeBuilder(PlaceholderOverlayContent(messageView)) }
            .Compose(composectx, composer, (changed and 0b1110) or 0b01000000)
        val returnResult = ComposeResult.ok
        composer.endReplaceGroup()
        return returnResult
    }
}
