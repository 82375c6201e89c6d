/*
 * Wraps the navigate options for a cell in a navigation stack, passing the same cell and Android
 * context through so the options can change the cell's dialog flags and launch intents.
 */
package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.NavigationStack
import skip.ui.View

internal class NavigationStackContent: View {
    private val cell: JobAddressCell
    private val context: android.content.Context
    constructor(cell: JobAddressCell, context: android.content.Context) {
        this.cell = cell
        this.context = context
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            NavigationStack {
                NavigateOptions(cell = cell, context = context)
            }.Compose(composectx)
            ComposeResult.ok
        }
    }
}
