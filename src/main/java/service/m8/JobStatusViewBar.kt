/*
 * Draws a rectangle 4 wide, filled with the job's status color and stretched to full height; it is
 * shifted by 21, and the negative vertical padding of 10 lets it reach past the row's top and
 * bottom edges.
 */
package service.m8

import skip.lib.infinity
import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.Rectangle

// Thin vertical bar in the job's status color
@Composable
internal fun JobStatusViewBar(jobStatusView: JobStatusView, composectx: ComposeContext): ComposeResult {
    Rectangle().fill(jobStatusView.job.statusColor()).frame(4.0).frame(maxHeight = Double.infinity)
        .offset(21.0)
        .padding(Edge.Set.vertical, -10.0)
        .Compose(composectx)
    return ComposeResult.ok
}
