/*
 * Builds one list row from left to right: a 24 by 24 circular async image that shows a progress
 * indicator until it loads, the item title, a spacer that pushes the rest right, and a checkmark
 * drawn only when the view's selectedIds contains the row's id.
 */
package service.m8

import androidx.compose.runtime.Composable

import service.m8.uikit.appTint

import skip.ui.AsyncImage
import skip.ui.Circle
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Image
import skip.ui.Spacer
import skip.ui.Text
import skip.ui.View

/**
 * Per-item row body: item image, title and, when the item is selected, a checkmark.
 */
internal fun ItemContentView(row: IdentifiableGenericMultipleListViewItem, view: GenericMultipleListView): @Composable (ComposeContext) -> ComposeResult = { ctx ->
    AsyncImage(row.genericMultipleListViewItemImageURL, content = fun(it: Image): View { return imageView(it) }, placeholder = fun(): View { return placeholderView() }).frame(width = 24.0, height = 24.0).clipShape(Circle()).Compose(ctx)
    Text(row.genericMultipleListViewItemTitle).foregroundColor(Color.primary).Compose(ctx)
    Spacer().Compose(ctx)
    if (view.selectedIds.contains(row.id)) {
        // The checkmark uses the app tint so it stands apart from the primary-coloured title.
        Image("checkmark").foregroundColor(Color.appTint).Compose(ctx)
    }
    ComposeResult.ok
}

/**
 * Fits the loaded image to its aspect ratio inside the circular frame.
 */
private fun imageView(it: Image): View = ComposeBuilder(ImageAspectRatioContent(it))

private fun placeholderView(): View = ComposeBuilder(ProgressPlaceholderContent)
