/*
 * Renders a job contact as two texts. The first is a primary-coloured caption with the contact
 * type. The second is the full name in the app tint, and tapping it starts a phone call to the
 * contact's mobile number. The Android context passed in is used only for that call.
 */
package service.m8

import android.content.Context
import service.m8.data.JobContact
import service.m8.uikit.appTint
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Font
import skip.ui.LocalizedStringKey
import skip.ui.Text

// Contact type caption and the contact's name; tapping the name calls the contact's mobile.
internal fun contactLinkContent(contact: JobContact, context: Context): ComposeBuilder {
    return ComposeBuilder { composectx: ComposeContext ->
        Text({
            val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
            interpolation.appendInterpolation(contact.contactType)
            LocalizedStringKey(interpolation)
        }())
            .foregroundColor(Color.primary)
            .font(Font.caption)
            .Compose(composectx)
        // First and last name are joined by one space, so the space stays even when one part is
        // empty.
        Text({
            val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
            interpolation.appendInterpolation(contact.first)
            interpolation.appendLiteral(" ")
            interpolation.appendInterpolation(contact.last)
            LocalizedStringKey(interpolation)
        }())
            .foregroundColor(Color.appTint)
            .onTapGesture {
                // The mobile number is passed as stored, with no checks here.
                IntentUtility.makePhoneCall(context, contact.mobile)
            }
            .Compose(composectx)
        ComposeResult.ok
    }
}
