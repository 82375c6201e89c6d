/*
 * Shows a text field bound to the owner's checklist name, a spacer, and a red "Remove" button.
 * Pressing the button marks the owner's checklist inactive and commits it. The view is dismissed
 * only when that commit does not throw.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.lib.print
import skip.ui.Binding
import skip.ui.Button
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.Text
import skip.ui.TextField
import skip.ui.View
import service.m8.kit.ErrorReportController
import skip.lib.aserror

internal class CheckListBodyContent(
    private val owner: JobCheckListView
) {
    @Composable
    fun invoke(composectx: ComposeContext): ComposeResult {
        TextField(
            LocalizedStringKey(stringLiteral = "Checklist Item"),
            Binding(get = { owner._checkListName.wrappedValue },
                set = { it -> owner._checkListName.wrappedValue = it })
        ).Compose(composectx)
        Spacer().Compose(composectx)
        Button(action = { action(owner) }, label = { label() }).Compose(composectx)
        return ComposeResult.ok
    }

    private fun action(owner: JobCheckListView) {
        // The checklist is flagged inactive rather than removed here, and the commit below follows
        // that change.
        owner.checklist.active = false
        try {
            owner.checklist.commit()
        } catch (error: Throwable) {
            // A failed commit is reported, and the view stays open.
            ErrorReportController.report(error.aserror())
            return
        }
        // This is reached only after a commit that did not throw.
        owner.dismiss()
        print("Delete")
    }

    private fun label(): View = ComposeBuilder { composectx: ComposeContext ->
        Text(LocalizedStringKey(stringLiteral = "Remove")).foregroundColor(Color.red)
            .Compose(composectx)
        ComposeResult.ok
    }
}
