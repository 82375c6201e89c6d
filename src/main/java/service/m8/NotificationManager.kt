/*
 * Registers this device for push messages after sign-in. userDidAuthenticateSuccessfully asks
 * getToken for the Firebase messaging token, and when one arrives it sends the token as
 * deviceToken in a mobile_app_store_fcm_token_v1 request inside a Task. getToken only starts the
 * fetch and answers through its callback later, so the upload is triggered from inside that
 * callback. The companion holds one shared instance that callers use.
 */
package service.m8

import com.google.firebase.messaging.FirebaseMessaging
import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.URLPlatformRequestWithPath
import service.m8.kit.start
import skip.foundation.URLRequest
import skip.lib.Task
import skip.lib.Tuple2
import skip.lib.aserror
import skip.lib.dictionaryOf
import skip.model.ObservableObject
import skip.model.ObservableObjectPublisher

open class NotificationManager: ObservableObject {
    override val objectWillChange = ObservableObjectPublisher()

    /**
     * The callback runs asynchronously when Firebase finishes, with null when the token fetch
     * failed. Only exceptions thrown while starting the request are caught and reported.
     */
    internal open fun getToken(callback: (String?) -> Unit) {
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                callback(if (task.isSuccessful) task.result else null)
            }
        } catch (error: Throwable) {
            @Suppress("NAME_SHADOWING")
            val error = error.aserror()
            // On this path the callback is never invoked, so the caller receives neither a token
            // nor null.
            ErrorReportController.report("NotificationManager.getToken(): " + error.localizedDescription)
        }
    }

    internal open fun userDidAuthenticateSuccessfully() {
        // The token always comes from the shared instance's getToken, whichever instance this
        // method is called on.
        NotificationManager.shared.getToken { token ->
            if (token == null) {
                DLog("Invalid Token Received")
                // This leaves only the callback lambda; with no token, nothing is sent.
                return@getToken
            }
            DLog("Did Receive Token: " + (token!!))
            // The upload runs in a Task started from the Firebase callback, so registration
            // finishes some time after this method has returned.
            Task {
                try {
                    val call = URLRequest.URLPlatformRequestWithPath(
                        strRequestName = "mobile_app_store_fcm_token_v1",
                        postData = dictionaryOf(
                            Tuple2("deviceToken", token!!)
                        ),
                        false
                    )
                    // the first element of the response tuple is the HTTP status code
                    val (statusCode, _, _) = URLRequest.start(call)
                    // Statuses other than 200 are neither logged nor reported; only thrown errors
                    // reach ErrorReportController.
                    if ((statusCode == 200)) {
                        DLog("Push Token Registered Successfully")
                    }
                } catch (e: Throwable) {
                    @Suppress("NAME_SHADOWING")
                    val e = e.aserror()
                    ErrorReportController.report(e)
                }
            }
        }
    }

    /**
     * shared is an open property here, and the companion overrides it with one instance created
     * once, so every read of NotificationManager.shared returns that same object.
     */
    open class CompanionClass {
        internal open val shared: NotificationManager
            get() = NotificationManager.shared
    }
    companion object: CompanionClass() {
        override val shared: NotificationManager = NotificationManager()
    }
}
