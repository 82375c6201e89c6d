/*
 * Wraps the attachment picker for a job checklist item in its own NavigationStack. It passes the
 * same view and item through, so a save there updates that item.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.NavigationStack

internal class JobChecklistNavigationContent(private val view: CheckListItemView, private val item: JobChecklistItem) {
    @Composable operator fun invoke(composectx: ComposeContext): ComposeResult {
        NavigationStack { ComposeBuilder { composectx: ComposeContext ->
            JobAttachmentsContent(view = view, item = item)(composectx)
        } }

            .Compose(composectx)

        return ComposeResult.ok
    }
}
