/*
 * Wraps a ComposeMessageView in a single button: tapping it calls the view's saveAction, and its
 * label shows the view's buttonTitle.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Text

internal class ComposeMessageViewButton {
    private val view: ComposeMessageView
    constructor(view: ComposeMessageView) {
        this.view = view
    }

    @Composable
    fun Compose(composectx: ComposeContext): ComposeResult {
        // The title is read inside the label builder rather than at construction, so the label
        // uses the view's buttonTitle at the time it composes.
        Button(action = { ->
            view.saveAction()
            Unit
        }, label = { ->
            ComposeBuilder { composectx: ComposeContext ->
                Text(view.buttonTitle).Compose(composectx)
                ComposeResult.ok
            }
        }).Compose(composectx)
        return ComposeResult.ok
    }
}
