/*
 * Opens system screens from a Context, either the dialer prefilled with a number or a view of a
 * URL, and logs any exception from starting them instead of throwing.
 */
package service.m8

import android.content.Context
import android.content.Intent

class IntentUtility {
    companion object {

        fun makePhoneCall(context: Context, number: String?) {
            var number = number
            // A null number becomes empty, so the dialer opens on "tel:" with no digits.
            if (number == null) number = ""
            val intent = Intent(Intent.ACTION_DIAL)
            intent.setData(android.net.Uri.parse("tel:$number"))
            // Needed to start the dialer from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                logger.info("DialIntentError: $e")
            }
        }

        fun openInBrowser(context: Context, url: String) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(android.net.Uri.parse(url))
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                logger.info("DialIntentError: $e")
            }
        }
    }
}
