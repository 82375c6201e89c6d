// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which needs
// Google's push service and can't be had here. Only the members the app calls: this device's
// push token, made once per process, as nothing remote is asked.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    /** A token request; it completes at once. */
    class TokenTask(val result: String?) {
        val isSuccessful: Boolean get() = result != null

        fun addOnCompleteListener(listener: (TokenTask) -> Unit): TokenTask {
            listener(this)
            return this
        }
    }

    /**
     * A new token each process; Firebase's survives restarts.
     */
    private val deviceToken = java.util.UUID.randomUUID().toString()

    val token: TokenTask
        get() = TokenTask(deviceToken)

    companion object {
        private val instance = FirebaseMessaging()
        fun getInstance(): FirebaseMessaging = instance
    }
}
