/*
 * Shows a contact's mobile and phone numbers as two tinted texts. Tapping either one hands that
 * number, together with the Android context stored at construction, to
 * IntentUtility.makePhoneCall.
 */
package service.m8

import service.m8.data.JobContact
import service.m8.uikit.appTint
import skip.ui.Color
import skip.ui.Text

internal class PhoneContactContent(
    private val contact: JobContact,
    private val context: android.content.Context,
): kotlin.jvm.functions.Function3<skip.ui.ComposeContext, androidx.compose.runtime.Composer, Int, skip.ui.ComposeResult> {
    override fun invoke(composectx: skip.ui.ComposeContext, composer: androidx.compose.runtime.Composer, changed: Int): skip.ui.ComposeResult {
        composer.startReplaceableGroup(1302884170)
        // The closure reads contact.mobile when tapped. No empty or blank check happens here, so
        // whatever string is stored goes straight to IntentUtility.
        Text(this.contact.mobile).foregroundColor(Color.appTint).onTapGesture { makePhoneCall(ctx = context, number = contact.mobile) }.Compose(composectx, composer, (changed and 0xe) or 0x40)
        Text(this.contact.phone).foregroundColor(Color.appTint).onTapGesture { makePhoneCall(ctx = context, number = contact.phone) }.Compose(composectx, composer, (changed and 0xe) or 0x40)
        composer.endReplaceableGroup()
        return skip.ui.ComposeResult.ok
    }

    /**
     * This only forwards to IntentUtility and adds no logic.
     */
    private fun makePhoneCall(ctx: android.content.Context, number: String) {
        IntentUtility.makePhoneCall(ctx, number)
    }
}
