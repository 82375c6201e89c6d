/*
 * Draws one button that calls a job contact through IntentUtility. The mobile number is used when
 * it is non-empty, otherwise the phone number. For example, an empty mobile and a phone of "123"
 * give the label "Call <first> - 123" and dial 123.
 */
package service.m8

import android.content.Context

import androidx.compose.runtime.Composable

import service.m8.data.JobContact

import skip.lib.*
import skip.ui.Button
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey

internal class FloatingToolbarPhoneButtonCallButton {
    constructor(contact: JobContact, context: Context) {
        this.contact = contact
        this.context = context
    }

    private val contact: JobContact
    private val context: Context

    @Composable
    fun invoke(composectx: ComposeContext): ComposeResult {
        // Prefer the mobile number, falling back to the phone number
        val dialableNumber = if (contact.mobile.isEmpty) contact.phone else contact.mobile
        Button(
            {
                // The label is built from literal and interpolated parts, using the same
                // dialableNumber that the action dials.
                val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
                interpolation.appendLiteral("Call ")
                interpolation.appendInterpolation(contact.first)
                interpolation.appendLiteral(" - ")
                interpolation.appendInterpolation(dialableNumber)
                LocalizedStringKey(interpolation)
            }(), action = {
                IntentUtility.makePhoneCall(context, dialableNumber)
            }).Compose(composectx)
        return ComposeResult.ok
    }
}
