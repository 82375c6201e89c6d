/*
 * Wraps one job contact's details in a leading-aligned vertical stack and passes along the Android
 * context that ContactCardDetails takes; ContactsListContent creates one of these for each
 * contact.
 */
package service.m8

import service.m8.data.JobContact

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HorizontalAlignment
import skip.ui.VStack

internal class ContactCardContent(internal val contact: JobContact, internal val context: android.content.Context): ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        VStack(alignment = HorizontalAlignment.leading) {
            ComposeBuilder(ContactCardDetails(contact, context = context))
        }.Compose(composectx)
        return ComposeResult.ok
    }
}
