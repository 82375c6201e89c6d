package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack
import skip.ui.View

/**
 * Per-item button label: an HStack with the item's image, title and
 * selection checkmark.
 */
internal fun ItemRowContent(row: IdentifiableGenericMultipleListViewItem, view: GenericMultipleListView): @Composable (ComposeContext) -> ComposeResult = { ctx ->
    HStack { rowContent(row, view) }.Compose(ctx)
    ComposeResult.ok
}

/**
 * Bridges the composable row body into a View so HStack lays out the image, title, spacer and
 * checkmark horizontally.
 */
private fun rowContent(row: IdentifiableGenericMultipleListViewItem, view: GenericMultipleListView): View = ComposeBuilder(ItemContentView(row, view))
