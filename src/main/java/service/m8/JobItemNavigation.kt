/*
 * Shows one job list item inside its own navigation stack, composing JobItemContent for that item
 * as the stack's root view.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.NavigationStack
import skip.ui.View

internal class JobItemNavigation(val item: JobListItem): View {
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        NavigationStack(root = {
            ComposeBuilder { composectx: ComposeContext ->
                JobItemContent(item = item).Compose(composectx)
            }
        }).Compose(composectx)
    }
}
