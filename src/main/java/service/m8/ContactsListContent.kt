/*
 * Renders a card for each job contact in the given array and forwards the same Android context to
 * every card.
 */
package service.m8

import service.m8.data.JobContact

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ForEach

internal class ContactsListContent(internal val contacts: skip.lib.Array<JobContact>, internal val context: android.content.Context): ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        // ForEach identifies each row by the contact value itself, so the contacts are expected to
        // be distinct.
        ForEach(contacts, id = { it }) { it ->
            ComposeBuilder(ContactCardContent(it, context = context))
        }.Compose(composectx)
        return ComposeResult.ok
    }
}
