/*
 * Lays out one job row: the status view for the row's job first, then a leading-aligned vertical
 * stack holding the row details, padded 6 horizontally and 4 vertically.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.HorizontalAlignment
import skip.ui.VStack

@Composable
internal fun JobListItemViewColumn(view: JobListItemView, composectx: ComposeContext): ComposeResult {
    JobStatusView(view.model.job).Compose(composectx)
    VStack(HorizontalAlignment.leading) {
        ComposeBuilder { composectx: ComposeContext -> JobListItemViewDetails(view, composectx) }
    }.padding(Edge.Set.horizontal, 6.0).padding(Edge.Set.vertical, 4.0).Compose(composectx)
    return ComposeResult.ok
}
