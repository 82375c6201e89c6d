/*
 * Lays out the job's timing as two horizontal rows, travel time above job time. Each row is a
 * label, a spacer that pushes the value to the far edge, and an elapsed time read from
 * StateManager.shared.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack

object CheckOutJobDetailsRow {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        // Each item gets its own HStack, so the two times stack as separate lines rather than one
        // row.
        HStack {
            ComposeBuilder { composectx: ComposeContext ->
                CheckOutTravelTimeItem(
                    composectx
                )
            }
        }.Compose(composectx)
        HStack {
            ComposeBuilder { composectx: ComposeContext ->
                CheckOutJobTimeItem(
                    composectx
                )
            }
        }.Compose(composectx)
        return ComposeResult.ok
    }
}
