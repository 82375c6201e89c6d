/*
 * Keeps the app's signed-in state in one observable instance. It sends credentials to a mobile
 * authentication endpoint and turns the HTTP status and JSON reply into either a dictionary of
 * keys or an AuthError. On success it applies the schema, installs a live key-value store and
 * posts a user-authenticated notification. Any failure except a two-step challenge runs logout,
 * which wipes stored credentials, swaps in a disabled key-value store and posts the
 * lost-authentication notification. On construction it registers with the error report controller
 * and may treat the user as signed in from a cached timestamp less than a week old.
 */
package mibetec.module

import service.m8.data.KeyValueStore
import service.m8.data.KeyValueStoreDisabled
import service.m8.data.PersistentStore
import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.KeyValueController
import service.m8.kit.SMErrorKitAuthenticationControllerDelegate
import service.m8.kit.ServiceM8KitState
import service.m8.kit.URLPlatformRequestWithPath
import service.m8.kit.Utility
import service.m8.kit.fromJSONString
import service.m8.kit.jsonString
import service.m8.kit.kPrefCachedAuthKeyExpiry
import service.m8.kit.kPrefPasswordKey
import service.m8.kit.kPrefUsernameKey
import service.m8.kit.objectFromJSONString
import service.m8.kit.start

import skip.foundation.Date
import skip.foundation.Notification
import skip.foundation.NotificationCenter
import skip.foundation.URLRequest
import skip.lib.AnyHashable
import skip.lib.Dictionary
import skip.lib.MainActor
import skip.lib.Result
import skip.lib.Tuple2
import skip.lib.aserror
import skip.lib.dictionaryOf
import skip.lib.linvoke
import skip.lib.sref
import skip.model.ObservableObject
import skip.model.ObservableObjectPublisher
import skip.model.Published

/**
 * The constructor is private, so sharedInstance is the only instance and every observer reads the
 * same authenticated flag.
 */
class AuthManager private constructor (): ObservableObject, SMErrorKitAuthenticationControllerDelegate {
    override val objectWillChange: ObservableObjectPublisher = ObservableObjectPublisher()

    private var _authenticated = Published<Boolean>(false)
    var authenticated: Boolean
        get() = _authenticated.wrappedValue
        set(newValue) {
            // The change notice is sent before the value is written, so observers are told ahead
            // of each change.
            objectWillChange.send()
            _authenticated.wrappedValue = newValue
        }

    init {
        registerAuthController()
        val cachedExpiry = Utility.getPreference(kPrefCachedAuthKeyExpiry)
        // An empty preference means no cached timestamp, either never saved or blanked by
        // clearStoredCredentials.
        if (cachedExpiry != "") {
            val keyExpiry = Date.fromJSONString(cachedExpiry)
            if (keyExpiry != null) {
                // timeIntervalSinceNow is negative for a past date, so negating it gives the age
                // in seconds. For example, a stamp saved two days ago gives 172800, which is below
                // the 604800 seconds in a week.
                val keyAge = -keyExpiry.timeIntervalSinceNow
                // if the creation date is less than a week old then we don't have to authorize again.
                // this means the user is authed via cache
                if (keyAge < 60 * 60 * 24 * 7) {
                    DLog("User is authed via CACHE")
                    // This replaces the Published wrapper directly instead of going through the
                    // setter, so no change notice is sent during construction.
                    _authenticated = Published(true)
                }
            }
        }
    }

    companion object: CompanionBase() {
        /**
         * This is the single instance, and its init runs registerAuthController and the cache
         * check.
         */
        val sharedInstance: AuthManager = linvoke l@{ -> return@l AuthManager() }
    }

    abstract class CompanionBase {
    }

    suspend fun authenticateUser(username: String, password: String, code: String? = null, token: String? = null): Result<Unit, AuthError> = MainActor.run {
        // Credentials are saved before the request. They stay stored after a two-step challenge,
        // but any other failure clears them through logout.
        AuthManager.sharedInstance.saveCredentials(username, password)
        val result = requestAuthentication(username = username, password = password, code = code, token = token)
        when (result) {
            is Result.SuccessCase -> {
                val authData = result.associated0

                // Enable debug mode for these account domains
                if (username.contains("@company.example")) {
                    ServiceM8KitState.isDebugEnabled = true
                }
                if (username.contains("@partner.example")) {
                    ServiceM8KitState.isDebugEnabled = true
                }

                //Create schema
                PersistentStore.shared.applySchema()
                //Set KeyValue Store
                KeyValueController.delegate = KeyValueStore()
                // authData is the keys dictionary from requestAuthentication, cast to String keys
                // for the batch settings.
                KeyValueController.setBatchSettings(authData as Dictionary<String, Any>)
                MainActor.run {
                    authenticated = true
                    try {
                        // This saves the current time as the stamp that init compares against the
                        // one-week limit. If the write fails, it is ignored and only the in-memory
                        // flag is set.
                        Utility.setPreference(kPrefCachedAuthKeyExpiry, Date().jsonString())
                    } catch (e: Throwable) {
                    }
                    NotificationCenter.default.post(Notification(Notification.Name.userAuthenticated))
                }
                Result.success(Unit)
            }
            is Result.FailureCase -> {
                val error = result.associated0
                // A two-step challenge keeps the saved credentials so the caller can retry with a
                // code and token, while every other error logs out.
                when (error) {
                    is AuthError.TwoStepRequiredError -> {
                        Result.failure(error)
                    } else -> {
                        MainActor.run {
                            logout()
                        }
                        Result.failure(error)
                    }
                }
            }
        }
    }


    suspend fun requestAuthentication(
        username: String,
        password: String,
        code: String?,
        token: String?
    ): Result<Dictionary<AnyHashable, Any>, AuthError> = MainActor.run l@{
        // Start the network request
        val (statusCode, response) = try {
            // Check that we are provided with a username
            if (username.isEmpty()) {
                // Returning through label l exits the whole MainActor.run block, not just the try
                // expression.
                return@l Result.failure(AuthError.missingUsername)
            }

            // Create the request dictionary
            val requestDictionary = dictionaryOf(
                Tuple2("AuthenticateUsername", username),
                Tuple2("AuthenticatePassword", Utility.md5String(password)),
                Tuple2("boolSupportKeys", "1")
            )

            // Code and token are only added when given. The token key matches the
            // strAuthenticationToken returned with a two-step challenge.
            code?.let { requestDictionary["strCode"] = it }
            token?.let { requestDictionary["strAuthenticationToken"] = it }

            // Build the request using the URLRequest extension
            val request = URLRequest.URLPlatformRequestWithPath(
                "mobile_auth_v2",
                requestDictionary,
                false,
                false
            )

            // start yields the status code and response body destructured above. Anything it
            // throws is reported and mapped to unexpectedError.
            URLRequest.start(request)
        } catch (e: Throwable) {
            // Handle request error
            ErrorReportController.report(e.aserror())
            return@l Result.failure(AuthError.unexpectedError)
        }

        // Process the response
        try {
            when (statusCode) {
                200 -> {
                    // Success! But we still might not be "authenticated"
                    val responseDict = runCatching {
                        // runCatching together with the as? cast turns both unparsable JSON and a
                        // non-dictionary reply into null, which then becomes invalidResponse.
                        response?.objectFromJSONString() as? Dictionary<AnyHashable, Any>
                    }.getOrNull()?.sref() ?: return@l Result.failure(AuthError.invalidResponse)
                    val success = responseDict["success"] as? Boolean

                    if (success == true) {
                        // Missing or mistyped keys give an empty dictionary rather than a failure.
                        val keys = (responseDict["keys"] as? Dictionary<AnyHashable, Any> ?: dictionaryOf()).sref()
                        val newPassword = responseDict["strUpgradeToToken"] as? String
                        // When the server sends strUpgradeToToken, that value replaces the stored
                        // password for later logins.
                        if (newPassword != null) {
                            try {
                                saveCredentials(username, newPassword)
                            } catch (e: Throwable) {
                                ErrorReportController.report(e.aserror())
                                return@l Result.failure(AuthError.unexpectedError)
                            }
                        }
                        return@l Result.success(keys)
                    } else {
                        // Two-step required or another error
                        val isTwoStepAuthRequired = responseDict["boolTwoStepAuthRequired"] as? Boolean
                        // Both the challenge message and the token must be present strings,
                        // otherwise the result is unexpectedError. Only the token is carried in
                        // the returned error.
                        if (isTwoStepAuthRequired == true) {
                            val challengeMessage = responseDict["strChallengeMessage"] as? String
                                ?: return@l Result.failure(AuthError.unexpectedError)
                            val accessToken = responseDict["strAuthenticationToken"] as? String
                                ?: return@l Result.failure(AuthError.unexpectedError)
                            return@l Result.failure(AuthError.twoStepRequired(username, accessToken))
                        }
                        return@l Result.failure(AuthError.invalidCredentials)
                    }
                }
                401 -> {
                    // Login failed
                    if (response == "Invalid username or password") {
                        return@l Result.failure(AuthError.invalidCredentials)
                    }

                    val responseDict = runCatching {
                        response?.objectFromJSONString() as? Dictionary<AnyHashable, Any>
                    }.getOrNull()?.sref() ?: return@l Result.failure(AuthError.invalidResponse)

                    val errorMessage = responseDict["strMessage"] as? String
                    // A 401 body containing strMessage gives failedWithMessage with that text;
                    // without strMessage the result is serverError.
                    return@l errorMessage?.let {
                        Result.failure(AuthError.failedWithMessage(it))
                    } ?: Result.failure(AuthError.serverError)
                }
                else -> {
                    // Unexpected status code
                    return@l Result.failure(AuthError.serverError)
                }
            }
        } catch (e: Throwable) {
            ErrorReportController.report(e.aserror())
            return@l Result.failure(AuthError.unexpectedError)
        }
    }

    fun clearStoredCredentials() {
        // Empty strings stand for nothing stored, which matches the empty check in init.
        Utility.setPreference(kPrefUsernameKey, "")
        Utility.setPreference(kPrefPasswordKey, "")
        try {
            Utility.setPreference(kPrefCachedAuthKeyExpiry, "")
        } catch (e: Throwable) {
        }
    }

    override fun isUserAuthenticated(): Boolean {
        return authenticated
    }


    fun logout() {
        DLog("AuthManager.Logout()")
        clearStoredCredentials()
        // This swaps out the live store that authenticateUser installed.
        KeyValueController.delegate = KeyValueStoreDisabled()
        authenticated = false
        NotificationCenter.default.post(Notification(Notification.Name.userLoosedAuthentication))
    }

    fun registerAuthController() {
        // This lets the error report controller query isUserAuthenticated on this instance.
        ErrorReportController.sharedInstance.authenticationController = this
    }

    fun saveCredentials(username: String, password: String) {
        Utility.setPreference(kPrefUsernameKey, username)
        // The password is stored as given, and requestAuthentication hashes it only when sending.
        Utility.setPreference(kPrefPasswordKey, password)
    }

}
