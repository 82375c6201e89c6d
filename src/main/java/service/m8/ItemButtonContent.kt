package service.m8

import androidx.compose.runtime.Composable

import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View

/**
 * Per-item builder body: a Button that toggles the item in
 * the selection on tap (or commits immediately in single-select mode),
 * containing the item's row.
 */
internal fun ItemButtonContent(view: GenericMultipleListView, row: IdentifiableGenericMultipleListViewItem): @Composable (ComposeContext) -> ComposeResult = { ctx ->
    Button(fun() { toggleAction(view, row) }, fun(): View { return rowBuilder(row, view) }).Compose(ctx)
    ComposeResult.ok
}

private fun toggleAction(view: GenericMultipleListView, row: IdentifiableGenericMultipleListViewItem) {
    // Toggle first so that saveAction sees the updated selection.
    view.toggleSelection(row.id)
    // In single-select mode a tap commits at once; multi-select waits for Save.
    if (!view.isMultiSelectEnabled) view.saveAction()
}

/**
 * This builds the button label from the same row.
 */
private fun rowBuilder(row: IdentifiableGenericMultipleListViewItem, view: GenericMultipleListView): View = ComposeBuilder(ItemRowContent(row, view))
