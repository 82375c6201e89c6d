/*
 * Renders a Finish button. Tapping it calls saveAction on the CheckOutJobNotes the button was
 * built with. CheckOutFinishLabel supplies the button's text.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class CheckOutFinishButton(private val notes: CheckOutJobNotes) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        Button(action = {
            notes.saveAction()
        }, label = { ComposeBuilder { composectx: ComposeContext -> CheckOutFinishLabel(composectx) } }).Compose(
            composectx
        )
        // The result is always ok; the button reports no failure of its own.
        return ComposeResult.ok
    }
}
