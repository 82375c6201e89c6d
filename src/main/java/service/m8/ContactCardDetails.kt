package service.m8

import android.content.Context
import service.m8.data.JobContact
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

/**
 * A contact card's lines: type and name (tapping the name calls the mobile), then each number,
 * which calls itself when tapped.
 */
internal class ContactCardDetails(internal val contact: JobContact, internal val context: Context): ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        // The name line comes first, then the numbers; both are composed into the caller's
        // context, not into a new stack.
        contactLinkContent(contact, context).Compose(composectx)
        ComposeBuilder(PhoneContactContent(contact, context)).Compose(composectx)
        return ComposeResult.ok
    }
}
