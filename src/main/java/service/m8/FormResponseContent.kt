/*
 * Composes a FormResponseView for the given response and always reports ComposeResult.ok.
 * FormResponseNavigationContent hosts it inside a navigation stack.
 */
package service.m8

import androidx.compose.runtime.Composable
import service.m8.data.FormResponse
import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class FormResponseContent(private val formResponse: FormResponse) {
    @Composable operator fun invoke(composectx: ComposeContext): ComposeResult {
        FormResponseView(formResponse = formResponse).Compose(composectx)

        return ComposeResult.ok
    }
}
