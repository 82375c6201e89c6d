/*
 * Wraps FormResponseContent in its own NavigationStack. FormChecklistContent shows this as the
 * sheet content when a form row that has a response is tapped.
 */
package service.m8

import androidx.compose.runtime.Composable
import service.m8.data.FormResponse
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.NavigationStack

internal class FormResponseNavigationContent(private val formResponse: FormResponse) {
    @Composable operator fun invoke(composectx: ComposeContext): ComposeResult {
        NavigationStack { ComposeBuilder { composectx: ComposeContext ->
            FormResponseContent(formResponse = formResponse)(composectx)
        } }

            .Compose(composectx)

        return ComposeResult.ok
    }
}
