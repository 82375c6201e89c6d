/*
 * Shows a full-screen loading view over the app tint colour, with the shared sync progress model
 * and a running flag held in State wrappers. ComposeContent swaps in remembered State objects,
 * then calls super to render body. body places LoadingScreenViewContent, which receives this view,
 * inside a VStack. The idle timer is turned off when the view appears and back on when it
 * disappears.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import skip.lib.infinity
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.State
import skip.ui.UIApplication
import skip.ui.VStack
import skip.ui.View
import service.m8.kit.DLog
import service.m8.uikit.appTint
import welrovex.module.SyncProgressModel

internal class LoadingScreenView: View {

    internal var syncProgress: SyncProgressModel
        get() = _syncProgress.wrappedValue
        set(newValue) {
            _syncProgress.wrappedValue = newValue
        }
    /**
     * Backing state for syncProgress, which is replaced in ComposeContent by the remembered
     * instance.
     */
    internal var _syncProgress: State<SyncProgressModel>

    internal var isSyncRunning: Boolean
        get() = _isSyncRunning.wrappedValue
        set(newValue) {
            _isSyncRunning.wrappedValue = newValue
        }
    internal var _isSyncRunning: State<Boolean>

    /**
     * The defaults read the shared model once at construction, so isSyncRunning is a snapshot of
     * isSyncing at that moment, not a live link to it.
     */
    constructor(syncProgress: SyncProgressModel = SyncProgressModel.shared, isSyncRunning: Boolean = SyncProgressModel.shared.isSyncing) {
        this._syncProgress = State(syncProgress)
        this._isSyncRunning = State(isSyncRunning)
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            VStack {
                ComposeBuilder { composectx: ComposeContext ->
                    LoadingScreenViewContent(this@LoadingScreenView).Compose(composectx)
                }
            }.background(Color.appTint)
            // Keep the screen awake while the loading screen is visible
            .frame(maxWidth = Double.infinity, maxHeight = Double.infinity)
                .ignoresSafeArea(edges = Edge.Set.all)
                .onAppear {
                    DLog("Disabling screen idle timer")
                    UIApplication.shared.isIdleTimerDisabled = true
                }
                .onDisappear {
                    DLog("Enabling screen idle timer")
                    // This sets the idle timer back to false whenever the view disappears,
                    // whatever its value was before it appeared.
                    UIApplication.shared.isIdleTimerDisabled = false
                }
                .Compose(composectx)
        }
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // rememberSaveable keeps the first State created at this position, so a later instance's
        // constructor values are dropped in favour of the remembered one.
        val rememberedSyncProgress by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<SyncProgressModel>, Any>) { mutableStateOf(_syncProgress) }
        _syncProgress = rememberedSyncProgress

        val rememberedIsSyncRunning by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isSyncRunning) }
        _isSyncRunning = rememberedIsSyncRunning

        // Runs after both swaps so that body reads the remembered states.
        super.ComposeContent(composectx)
    }
}
