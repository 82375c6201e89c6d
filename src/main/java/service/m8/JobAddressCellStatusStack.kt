/*
 * Stacks the job's status view above the cell's actions, with the actions in a leading-aligned
 * column inset 4 points horizontally and given no extra vertical padding.
 */
package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.HorizontalAlignment
import skip.ui.VStack
import skip.ui.View

internal class JobAddressCellStatusStack: View {
    private val cell: JobAddressCell
    private val context: android.content.Context
    constructor(cell: JobAddressCell, context: android.content.Context) {
        this.cell = cell
        this.context = context
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            JobStatusView(job = cell.job).Compose(composectx)
            VStack(alignment = HorizontalAlignment.leading) {
                // The context is passed down so the actions' contact row can use it.
                JobAddressCellActions(cell = cell, context = context)
            }.padding(Edge.Set.horizontal, 4.0)
            .padding(Edge.Set.vertical, 0.0)
            .Compose(composectx)
            ComposeResult.ok
        }
    }
}
