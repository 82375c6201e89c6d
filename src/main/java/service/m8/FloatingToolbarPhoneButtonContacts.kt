/*
 * Lists one call button per job contact and passes the shared Android Context to each button so it
 * can start a phone call.
 */
package service.m8

import android.content.Context

import androidx.compose.runtime.Composable

import service.m8.data.JobContact

import skip.lib.Array
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ForEach

internal class FloatingToolbarPhoneButtonContacts {
    constructor(contacts: Array<JobContact>, context: Context) {
        this.contacts = contacts
        this.context = context
    }

    private val contacts: Array<JobContact>
    private val context: Context

    @Composable
    fun invoke(composectx: ComposeContext): ComposeResult {
        // Each contact value serves as its own row identity, so row identity depends on JobContact
        // equality.
        ForEach(contacts, id = {
            it
        }, rowContent = { contact ->
            ComposeBuilder({ composectx: ComposeContext ->
                FloatingToolbarPhoneButtonCallButton(contact = contact, context = context).invoke(composectx)
            })
        }).Compose(composectx)
        return ComposeResult.ok
    }
}
