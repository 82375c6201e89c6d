package service.m8

import androidx.compose.runtime.m
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

/**
 * Save button; tapping it runs the view's saveAction.
 */
internal class SaveButtonContent(val textEditView: TextEditView): (ComposeContext, m, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: m, changed: Int): ComposeResult {
        composer.S(-11841123)
        // The action runs on tap only, never while composing.
        Button(action = {
            textEditView.saveAction()
        }, label = { ComposeBuilder(SaveButtonLabel) }).Compose(composectx, composer, changed and 0xe or (Button.`$stable` shl 3))
        val result = ComposeResult.ok
        composer.I()
        return result
    }
}
