package mibetec.module

import service.m8.kit.Utility
import service.m8.kit.kPrefPasswordKey
import service.m8.kit.kPrefUsernameKey

class LoginSubmitter(private val authChallengeView: AuthChallengeView) {

    // Sends the stored credentials together with the challenge's values.
    internal suspend fun submitLogin(): Any? {
        val user = Utility.getPreference(kPrefUsernameKey)
        val passwd = Utility.getPreference(kPrefPasswordKey)

        // The entered code is the two-step code.
        return AuthManager.sharedInstance
            .authenticateUser(
                user, passwd, authChallengeView.enteredCode, authChallengeView.authenticationToken)
    }

}
