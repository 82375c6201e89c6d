package service.m8

import androidx.compose.runtime.Composable
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Text
import skip.ui.View

internal class CheckListDoneButton(
    private val owner: JobCheckListView
) {
    @Composable
    fun invoke(composectx: ComposeContext): ComposeResult {
        Button(action = { action(owner) }, label = { label() }).Compose(composectx)
        return ComposeResult.ok
    }

    private fun action(owner: JobCheckListView) {
        // The edited name is copied onto the checklist only here, so leaving any other way
        // discards the typed name.
        owner.checklist.name = owner.checkListName
        try {
            owner.checklist.commit()
        } catch (error: Throwable) {
            // A failed commit is ignored; the view is dismissed regardless
        }
        // The view closes even when the commit threw.
        owner.dismiss()
    }

    private fun label(): View = ComposeBuilder { composectx: ComposeContext ->
        Text(LocalizedStringKey(stringLiteral = "Done")).Compose(composectx)
        ComposeResult.ok
    }
}
