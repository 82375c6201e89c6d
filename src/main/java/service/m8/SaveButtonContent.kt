/*
 * Provides two Save buttons: a function for the list view that shows a button only when
 * multi-select is on, and a callable class for TextEditView that draws a Button labelled by
 * SaveButtonLabel and calls the text view's saveAction.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.ui.Button
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder

/**
 * Conditional "Save" button (multi-select mode only).
 */
internal fun SaveButtonContent(view: GenericMultipleListView): @Composable (ComposeContext) -> ComposeResult = { ctx ->
    if (view.isMultiSelectEnabled) {
        // In single-select mode each row tap saves at once, so no button is needed.
        Button(LocalizedStringKey("Save"), fun() { view.saveAction() }).Compose(ctx)
    }
    ComposeResult.ok
}

internal class SaveButtonContent(val textEditView: TextEditView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-11841123)
        Button(action = {
            textEditView.saveAction()
        }, label = { ComposeBuilder(SaveButtonLabel) }).Compose(composectx, composer, changed and 0xe or (Button.`$stable` shl 3))
        val result = ComposeResult.ok
        // Ends the group opened above; start and end must stay paired.
        composer.endReplaceGroup()
        return result
    }
}
