/*
 * Builds a composable that wraps the checklist view for the given item in a navigation stack and
 * renders it into the caller's context.
 */
package service.m8

import androidx.compose.runtime.Composable
import service.m8.data.JobChecklist
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.NavigationStack

internal fun AddChecklistRowNavigation(item: JobChecklist): @Composable (ComposeContext) -> ComposeResult = { context: ComposeContext ->
    NavigationStack {
        ComposeBuilder { c: ComposeContext ->
            JobCheckListView(item)
                .Compose(c)
            // The inner builder reports ok once the checklist view is composed, and the outer
            // lambda reports ok once the whole stack is composed.
            ComposeResult.ok
        }
    }.Compose(context)
    ComposeResult.ok
}
