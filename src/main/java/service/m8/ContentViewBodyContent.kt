package service.m8

import androidx.compose.runtime.Composable
import skip.ui.Binding
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import mibetec.module.AuthManager
import mibetec.module.LoginView

internal class ContentViewBodyContent {
    private val view: ContentView
    constructor(view: ContentView) {
        this.view = view
    }

    @Composable
    fun Compose(composectx: ComposeContext): ComposeResult {
        // Home is shown only when the user is authenticated and sync has finished (the state seeded
        // from the stored timestamp, so the view follows a sync that finishes while it shows).
        // Otherwise the sign-in view is shown if requested, and the loading screen in every other case.
        if (AuthManager.sharedInstance.isUserAuthenticated() && view.isSyncCompleted) {
            HomeView().Compose(composectx)
        } else if (view.showSignInView) {
            // Binding that reads and writes the view's backing state, so a login in this view
            // flows back to the content view.
            LoginView(isUserLoginSucess = Binding({ view._isUserLoginSuccess.wrappedValue }, { it -> view._isUserLoginSuccess.wrappedValue = it })).Compose(composectx)
        } else {
            LoadingScreenView().Compose(composectx)
        }
        return ComposeResult.ok
    }
}
