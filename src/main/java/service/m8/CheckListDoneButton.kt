/*
 * Shows a "Done" button that copies the owner's checkListName onto its checklist, commits it and
 * then dismisses the view. If the commit throws, the error is reported and the view stays open.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Text
import skip.ui.View
import service.m8.kit.ErrorReportController
import skip.lib.aserror

internal class CheckListDoneButton(
    private val owner: JobCheckListView
) {
    @Composable
    fun invoke(composectx: ComposeContext): ComposeResult {
        Button(action = { action(owner) }, label = { label() }).Compose(composectx)
        return ComposeResult.ok
    }

    private fun action(owner: JobCheckListView) {
        // The name is assigned before the commit, so the commit runs with the edited value.
        owner.checklist.name = owner.checkListName
        try {
            owner.checklist.commit()
        } catch (error: Throwable) {
            // A failed commit is reported, and the view stays open.
            ErrorReportController.report(error.aserror())
            return
        }
        // This is skipped by the early return when the commit fails.
        owner.dismiss()
    }

    private fun label(): View = ComposeBuilder { composectx: ComposeContext ->
        Text(LocalizedStringKey(stringLiteral = "Done")).Compose(composectx)
        ComposeResult.ok
    }
}
