/*
 * Wraps an item's icon and name in a horizontal stack, giving one chip view that the save button
 * uses as its label.
 */
package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack
import skip.ui.View

internal fun GenericItemChip(item: GenericItem): View {
    return ComposeBuilder { composectx: ComposeContext ->
        HStack { ->
            GenericItemIconAndName(item = item)
        }.Compose(composectx)
        ComposeResult.ok
    }
}
