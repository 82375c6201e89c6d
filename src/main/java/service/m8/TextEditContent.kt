/*
 * Shows a bordered text editor bound to the edit view's text state, titled with the view's title,
 * with a spacer below.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.Binding
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Spacer
import skip.ui.TextEditor

internal class TextEditContent(val textEditView: TextEditView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(2115251864)
        // The binding reads and writes _text.wrappedValue directly, so edits land in the view's
        // state rather than in a local copy.
        TextEditor(text = Binding<String>(get = { textEditView._text.wrappedValue }, set = { textEditView._text.wrappedValue = it })).border(Color.gray).background(Color.clear).padding().navigationTitle(textEditView.title).Compose(composectx, composer, changed and 0xe or 0x40)
        Spacer().Compose(composectx, composer, changed and 0xe or (Spacer.`$stable` shl 3))
        val result = ComposeResult.ok
        composer.endReplaceGroup()
        return result
    }
}
