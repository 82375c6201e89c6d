package service.m8

import androidx.compose.runtime.Composable

import skip.ui.Button
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey

/**
 * Conditional "Save" button (multi-select mode only).
 */
internal fun SaveButtonContent(view: GenericMultipleListView): @Composable (ComposeContext) -> ComposeResult = { ctx ->
    if (view.isMultiSelectEnabled) {
        // The explicit Save button exists only in multi-select mode, where taps don't commit.
        Button(LocalizedStringKey("Save"), fun() { view.saveAction() }).Compose(ctx)
    }
    ComposeResult.ok
}
