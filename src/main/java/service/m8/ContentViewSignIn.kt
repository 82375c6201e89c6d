package service.m8

import service.m8.kit.Utility
import service.m8.kit.kPrefPasswordKey
import service.m8.kit.kPrefUsernameKey
import skip.lib.MainActor
import skip.lib.Result
import mibetec.module.AuthManager

internal suspend fun ContentView.signIn() {
    val username = Utility.getPreference(kPrefUsernameKey)
    val password = Utility.getPreference(kPrefPasswordKey)
    // The shared auth manager is read on the main actor, but the authentication call below runs in
    // this suspend context.
    val authManager = MainActor.run { AuthManager.sharedInstance }

    // Attempt to sign in with the stored credentials
    val result = authManager.authenticateUser(username, password)

    // Show the sign-in view when authentication fails
    if (result is Result.FailureCase<*, *>) {
        // A success leaves the flag untouched, so an earlier true value stays in place.
        showSignInView = true
    }
}
