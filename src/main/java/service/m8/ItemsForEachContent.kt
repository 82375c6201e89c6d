/*
 * Emits one Button per entry of view.items, each built by ItemButtonContent so that a tap toggles
 * that row's selection.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ForEach
import skip.ui.View

/**
 * ForEach over the view's items.
 */
internal fun ItemsForEachContent(view: GenericMultipleListView): @Composable (ComposeContext) -> ComposeResult = { ctx ->
    ForEach(view.items) { row -> itemView(view, row) }.Compose(ctx)
    ComposeResult.ok
}

/**
 * Wraps the composable in a View so ForEach can render it.
 */
private fun itemView(view: GenericMultipleListView, row: IdentifiableGenericMultipleListViewItem): View = ComposeBuilder(ItemButtonContent(view, row))
