package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.ComposeResult

/** Composes the job or form checklist view that matches the kind of the view's item. */
internal class BodyItemContent(private val view: CheckListItemView) {
    @Composable operator fun invoke(composectx: ComposeContext): ComposeResult? {
        view.item.let {
            if (it is JobChecklistItem) {
                // Items of any other kind compose nothing and yield null rather than a result.
                return view.jobChecklist(it).Compose(composectx)

            } else if (it is FormChecklistItem) {
                return view.formChecklist(it).Compose(composectx)

            } else {
                return null
            }
        }
    }
}
