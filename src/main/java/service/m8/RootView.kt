/*
 * Root view that sets up app-wide services as it is built and then draws RootViewBody through
 * ComposeBuilder. Construction touches AppDelegate.shared, registers this view as the error-report
 * delegate, subscribes to sign-in notifications, and picks the key-value backend from the current
 * sign-in state. The error-kit callbacks send breadcrumbs, exceptions and messages to Sentry, and
 * the scope carries the stored username.
 */
package service.m8

import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.protocol.User
import service.m8.data.KeyValueStore
import service.m8.data.KeyValueStoreDisabled
import service.m8.data.PersistentStore
import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.KPrefUsernameKey
import service.m8.kit.KeyValueController
import service.m8.kit.SMErrorKitDelegate
import service.m8.kit.Utility
import skip.foundation.Notification
import skip.foundation.NotificationCenter
import skip.lib.Dictionary
import skip.lib.Error
import skip.lib.aserror
import skip.lib.dictionaryOf
import skip.lib.kotlin
import skip.lib.sref
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Label
import skip.ui.StableCompanion
import skip.ui.TabView
import skip.ui.View
import mibetec.module.AuthManager
import mibetec.module.userAuthenticated
import mibetec.module.userLoosedAuthentication

class RootView: View, SMErrorKitDelegate {

    override fun body(): View {
        return ComposeBuilder(RootViewBody)
    }

    init{
        AppDelegate.shared
        this.setupErrorReporting()
        setupNotifications()

        // The key-value delegate is chosen here for a user already signed in; a later sign-in or
        // sign-out sets it in the auth manager.
        if (AuthManager.sharedInstance.isUserAuthenticated() == true) {
            // For a signed-in user, the schema is applied before the enabled key-value store is
            // installed.
            PersistentStore.shared.applySchema()
            KeyValueController.delegate = KeyValueStore()
            NotificationManager.shared.userDidAuthenticateSuccessfully()
        }
        else {
            KeyValueController.delegate = KeyValueStoreDisabled()
        }
    }

    internal fun setupErrorReporting() {
        ErrorReportController.setDelegate(this)
        this.smErrorKitConfigureScope()
    }

    internal fun setupNotifications() {
        // A null object and queue match posts from any sender. Each sign-in posted later starts
        // the notification manager again.
        NotificationCenter.default.addObserver(Notification.Name.userAuthenticated, null, null) { _ ->
            DLog("RootView: UserDidAuthenticateSuccessfully Notification Fired")
            NotificationManager.shared.userDidAuthenticateSuccessfully()
        }
        // On loss of sign-in this only logs.
        NotificationCenter.default.addObserver(Notification.Name.userLoosedAuthentication, null, null) { _ ->
            DLog("RootView: UserDidLooseAuthentication Notification Fired")
        }
    }

    override fun smErrorKitAddBreadcrumb(message: String, data: Dictionary<String, Any?>?, type: String) {
        // Null data becomes an empty dictionary, so the loop below runs zero times. The type
        // argument is not read, and the category is always "app".
        val data = (data ?: dictionaryOf<String, Any>()).sref()

        try {
            val crumb = Breadcrumb()
            crumb.category = "app"
            crumb.message = message
            for ((key, value) in data.sref()) {
                crumb.setData(key, value)
            }
            Sentry.addBreadcrumb(crumb)
        } catch (ex: Throwable) {
            DLog("ErrorReportController: reportBreadcrumb: " + ex.aserror().localizedDescription)
        }
    }

    override fun smErrorKitCaptureException(error: Error) {
        Sentry.captureException(error.kotlin())
    }

    override fun smErrorKitCaptureMessage(message: String, data: Dictionary<String, Any?>?) {
        DLog("smErrorKitCaptureMessage: " + message)
        // With data present, a crumb of type "user" is added before the message is captured. Null
        // data adds no crumb.
        if (data != null) {
            this.smErrorKitAddBreadcrumb(message, data, "user")
        }
        Sentry.captureMessage(message)
    }

    fun smErrorKitConfigureScope() {
        Sentry.configureScope { scope ->
            val username = Utility.getPreference(KPrefUsernameKey)
            scope.user = User().apply{
                setUsername(username)
            }
        }
    }

    override fun smErrorKitStartTransaction(name: String, operation: String): Any? {
        // Always returns null, so no transaction is started.
        return null
    }

    companion object: StableCompanion {
    }
}
