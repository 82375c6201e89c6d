package service.m8

import androidx.compose.runtime.Composer
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

/**
 * Save button; tapping it runs the view's saveAction.
 */
internal class SaveButtonContent(val textEditView: TextEditView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-11841123)
        // The action runs on tap only, never while composing.
        Button(action = {
            textEditView.saveAction()
        }, label = { ComposeBuilder(SaveButtonLabel) }).Compose(composectx, composer, changed and 0xe or (Button.`$stable` shl 3))
        val result = ComposeResult.ok
        composer.endReplaceGroup()
        return result
    }
}
