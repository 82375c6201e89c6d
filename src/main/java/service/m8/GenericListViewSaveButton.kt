/*
 * Shows an item as a tappable chip that hands the item to the list view's save callback and then
 * closes the list.
 */
package service.m8

import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View

internal fun GenericListViewSaveButton(listView: GenericListView, item: GenericItem): View {
    return ComposeBuilder { composectx: ComposeContext ->
        Button({
            // onSave is called before dismiss(); when onSave is null, tapping only dismisses.
            listView.onSave?.invoke(item)
            listView.dismiss()
        }, {
            GenericItemChip(item = item)
        }).Compose(composectx)
        ComposeResult.ok
    }
}
