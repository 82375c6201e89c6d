/*
 * Decides what the root screen shows by keeping sign-in and first-sync flags in Compose-backed
 * State boxes. At construction the sync flag is seeded from the stored server timestamp, and if
 * the user is already authenticated authenticationStateDidChange starts a sync. The body wraps
 * ContentViewBodyContent in a ZStack and hooks three triggers: task, onAppear, which runs a first
 * sync with one retry, and onChange of authManager.authenticated, which reruns
 * authenticationStateDidChange. Both sync paths handle the Result the same way: success marks the
 * sync complete and moves past sign-in, syncInProgress is ignored, and other failures are reported
 * and may clear authentication.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import kotlinx.coroutines.delay
import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.KeyValueController
import skip.lib.Error
import skip.lib.MainActor
import skip.lib.Result
import skip.lib.Task
import skip.lib.aserror
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Environment
import skip.ui.EnvironmentValues
import skip.ui.State
import skip.ui.View
import skip.ui.ZStack
import mibetec.module.AuthManager
import mibetec.module.LoginView
import welrovex.module.BackgroundSync
import welrovex.module.SyncErrors
import welrovex.module.SyncProgressModel

/**
 * Each flag is a State box paired with a property whose getter and setter go through wrappedValue,
 * so writes reach the composition.
 */
internal class ContentView: View {
    /**
     * Shows the sign-in screen; set or cleared by authenticationStateDidChange and cleared once a
     * sync completes.
     */
    private var _showSignInView: State<Boolean> = State(false)
    internal var showSignInView: Boolean
        get() = _showSignInView.wrappedValue
        set(newValue) {
            _showSignInView.wrappedValue = newValue
        }

    /**
     * Set to true only by syncCompletedOnMainActor.
     */
    private var _showNextView: State<Boolean> = State(false)
    private var showNextView: Boolean
        get() = _showNextView.wrappedValue
        set(newValue) {
            _showNextView.wrappedValue = newValue
        }

    /**
     * Follows AuthManager.sharedInstance.isUserAuthenticated() as last seen by
     * authenticationStateDidChange, and is cleared after a first sync fails.
     */
    internal var _isUserLoginSuccess: State<Boolean> = State(false)
    private var isUserLoginSuccess: Boolean
        get() = _isUserLoginSuccess.wrappedValue
        set(newValue) {
            _isUserLoginSuccess.wrappedValue = newValue
        }

    /**
     * True once a sync has succeeded here or a server timestamp was already stored.
     */
    private var _isSyncCompleted: State<Boolean> = State(false)
    internal var isSyncCompleted: Boolean
        get() = _isSyncCompleted.wrappedValue
        set(newValue) {
            _isSyncCompleted.wrappedValue = newValue
        }

    /**
     * Holds the shared progress model in State so the same instance is kept across recompositions.
     */
    internal var _syncManager: State<SyncProgressModel> = State(SyncProgressModel.shared)
    internal var syncManager: SyncProgressModel
        get() = _syncManager.wrappedValue
        set(newValue) {
            _syncManager.wrappedValue = newValue
        }

    /**
     * Filled from EnvironmentValues in ComposeContent on each composition; its authenticated flag
     * drives onChange and is cleared after a failed first sync.
     */
    internal var _authManager: Environment<AuthManager> = Environment()
    internal var authManager: AuthManager
        get() = _authManager.wrappedValue
        set(newValue) {
            _authManager.wrappedValue = newValue
        }

    init {
        // A device that synced before starts with isSyncCompleted true; the new box becomes the
        // initial value that rememberSaveable picks up on first composition.
        _isSyncCompleted = State(hasSyncBeenCompleted())
        if (AuthManager.sharedInstance.isUserAuthenticated()) {
            // Already signed in at construction, so the sync starts now instead of waiting for
            // onChange, which fires only when authenticated changes.
            authenticationStateDidChange()
        }
    }

    override fun body(): View = ComposeBuilder { composectx: ComposeContext ->
        ZStack { ->
            ComposeBuilder { composectx: ComposeContext ->
                ContentViewBodyContent(this).Compose(composectx)
            }
        }.task {
            // Signed out (or past the stored window): the stored credentials are tried again, and
            // the sign-in screen is shown when they are refused.
            if (!AuthManager.sharedInstance.isUserAuthenticated()) signIn()
        }.onAppear {
            // Runs on the main actor so the state writes below happen there; the whole block is
            // skipped when a server timestamp is already stored.
            Task(isMainActor = true) {
                if (!hasSyncBeenCompleted()) {
                    isSyncCompleted = false
                    // result is the first syncNow's Result; if that call throws, the catch block's
                    // value, either the retry's Result or a FailureCase wrapping the retry's
                    // error, becomes result instead.
                    val result = try {
                        BackgroundSync.shared.syncNow()
                    } catch(error: Throwable) {
                        @Suppress("NAME_SHADOWING") val error = error.aserror()
                        DLog("Backgroundsync catch running onAppear **")
                        ErrorReportController.report("First Sync Failed - ${error.localizedDescription}")

                        //try again in 1 second, without holding up the main thread.
                        delay(1000)
                        try {
                            BackgroundSync.shared.syncNow()
                        } catch (e: Throwable) {
                            // A second throw is not retried; it becomes a FailureCase so the when
                            // below treats it like any returned failure.
                            Result.failure<String, Error>(e.aserror())
                        }
                    }
                    when (result) {
                        is Result.SuccessCase<String, Error> -> {
                            isSyncCompleted = true
                            // The flag is already set; the switch away from sign-in is dispatched
                            // through MainActor.run.
                            MainActor.run {
                                syncCompletedOnMainActor()
                            }
                        }

                        is Result.FailureCase<String, Error> -> {
                            val error = result.associated0
                            if (error is SyncErrors) {
                                when (error) {
                                    SyncErrors.syncInProgress -> {
                                        DLog("Ignoring Sync Failure - Sync Already in Progress")
                                        // Another sync already owns the work, so this task returns
                                        // without reporting or touching the sign-in flags.
                                        return@Task
                                    }
                                    else -> { }
                                }
                            }

                            // Reached for every other error, including SyncErrors cases other than
                            // syncInProgress.
                            ErrorReportController.report("First Sync Failed - ${error.localizedDescription}")
                            // Clearing authManager.authenticated also fires the onChange handler,
                            // which calls authenticationStateDidChange again.
                            if (!isSyncCompleted) {
                                //no users have ever completed a successful sync.
                                //redirect to sign in.

                                authManager.authenticated = false
                                isSyncCompleted = false
                                isUserLoginSuccess = false
                            }
                        }
                    }
                }
            }
        }.onChange(of = authManager.authenticated) { oldValue, newValue ->
            authenticationStateDidChange()
        }.Compose(composectx)
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // Each rememberSaveable keeps its State box across recompositions and saved-state
        // restores, seeded on first composition with the box built in init; the field is then
        // pointed at the remembered box so the getters and setters use it.
        val rememberedshowSignInView by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_showSignInView) }
        _showSignInView = rememberedshowSignInView
        val rememberedshowNextView by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_showNextView) }
        _showNextView = rememberedshowNextView
        val rememberedisUserLoginSuccess by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isUserLoginSuccess) }
        _isUserLoginSuccess = rememberedisUserLoginSuccess
        val rememberedisSyncCompleted by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isSyncCompleted) }
        _isSyncCompleted = rememberedisSyncCompleted
        val rememberedsyncManager by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<SyncProgressModel>, Any>) { mutableStateOf(_syncManager) }
        _syncManager = rememberedsyncManager
        // An AuthManager must be provided as an environment object; the !! throws if it is
        // missing. This runs before super.ComposeContent so body sees the current value.
        _authManager.wrappedValue = EnvironmentValues.shared.environmentObject(AuthManager::class)!!
        super.ComposeContent(composectx)
    }

    /**
     * Runs on the main actor once a sync has finished: the view moves on from sign-in.
     */
    internal fun syncCompletedOnMainActor() {
        showSignInView = false
        showNextView = true
    }

    fun hasSyncBeenCompleted(): Boolean {
        // A setting still equal to the default passed here means no sync has stored a server
        // timestamp; any other stored string counts as completed.
        val serverTimeStamp = KeyValueController.getSetting("server_timestamp", "0000-00-00")
        return serverTimeStamp != "0000-00-00"
    }

    internal fun authenticationStateDidChange() {
        DLog("ContentView.authenticationStateDidChange()")
        if (AuthManager.sharedInstance.isUserAuthenticated()) {
            isUserLoginSuccess = true
            showSignInView = false
            Task {
                // Unlike onAppear there is no catch and no retry here; the Result of syncNow is
                // used as returned.
                val result = BackgroundSync.shared.syncNow()
                // Once a sync has stored the staff member, the saved user state (check-in) is restored.
                if (hasSyncBeenCompleted()) service.m8.authenticationStateDidChange()
                when (result) {
                    is Result.SuccessCase<String, Error> -> {
                        isSyncCompleted = true
                        MainActor.run {
                            syncCompletedOnMainActor()
                        }
                    }

                    is Result.FailureCase<String, Error> -> {
                        val error = result.associated0
                        if (error is SyncErrors) {
                            when (error) {
                                SyncErrors.syncInProgress -> {
                                    DLog("Ignoring Sync Failure - Sync Already in Progress")
                                    // A sync already in progress leaves every flag as it is.
                                    return@Task
                                }
                                else -> { }
                            }
                        }

                        ErrorReportController.report("First Sync Failed - ${error.localizedDescription}")
                        // Only when no sync has ever completed is the user sent back to sign-in; a
                        // device with an earlier good sync stays signed in despite this failure.
                        if (!isSyncCompleted) {
                            //no users have ever completed a successful sync.
                            //redirect to sign in.

                            authManager.authenticated = false
                            isSyncCompleted = false
                            isUserLoginSuccess = false
                        }
                    }
                }
            }

        } else {
            // Signed out: the flags return to their defaults with the sign-in view showing, so the
            // next change to authenticated runs this method again and starts a fresh sync.
            isUserLoginSuccess = false
            showSignInView = true
            isSyncCompleted = false
        }
    }

    companion object {
    }
}
