/*
 * Shows a 36-point status bar whose heading and background come from the shared StateManager's
 * user state, with the rest of the bar drawn by StateBodyContent, which receives the heading and
 * this view. The elapsed time and timer subscription live in State wrappers. ComposeContent swaps
 * in the remembered wrappers before rendering, so body reads the restored values.
 */
package service.m8

import skip.lib.infinity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import skip.model.AnyCancellable
import skip.ui.Bindable
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.Font
import skip.ui.HStack
import skip.ui.Spacer
import skip.ui.State
import skip.ui.Text
import skip.ui.TextAlignment
import skip.ui.View

internal class StateView: View {
    var elapsedTime: String
        get() = _elapsedTime.wrappedValue
        set(newValue) {
            _elapsedTime.wrappedValue = newValue
        }
    /**
     * The property above reads and writes through this wrapper, so replacing the wrapper in
     * ComposeContent redirects every later access.
     */
    private var _elapsedTime: State<String>

    var timerSubscription: AnyCancellable?
        get() = _timerSubscription.wrappedValue
        set(newValue) {
            _timerSubscription.wrappedValue = newValue
        }
    private var _timerSubscription: State<AnyCancellable?> = State(null)

    private var stateManager: StateManager
        get() = _stateManager.wrappedValue
        set(newValue) {
            _stateManager.wrappedValue = newValue
        }
    /**
     * Not restored in ComposeContent, so each construction binds whichever manager was passed in.
     */
    private var _stateManager: Bindable<StateManager>

    /**
     * Each construction wraps fresh values, so without the restore in ComposeContent a rebuilt
     * view would fall back to "00:00:00".
     */
    constructor(elapsedTime: String = "00:00:00", timerSubscription: AnyCancellable? = null, stateManager: StateManager = StateManager.shared) {
        this._elapsedTime = State(elapsedTime)
        this._timerSubscription = State(timerSubscription)
        this._stateManager = Bindable(stateManager)
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            val intCurrentUserState = stateManager.intCurrentUserState
            // If the state contains navigatingToJobState, the bar shows "Navigating" on blue; any
            // other state gives "Checked In" on red.
            val heading = if (intCurrentUserState.contains(StateManager.UserStateControllerState.navigatingToJobState)) "Navigating" else "Checked In"
            val color = if (stateManager.intCurrentUserState.contains(StateManager.UserStateControllerState.navigatingToJobState)) Color.blue else Color.red

            HStack {
                // The heading, then the elapsed time, which ticks while the bar is on screen.
                ComposeBuilder(StateBodyContent(heading, this@StateView))
            }
            .frame(height = 36.0)
            .padding(Edge.Set.horizontal, 0.0)
            .padding(Edge.Set.vertical, 0.0)
            .background(color)
            .Compose(composectx)
            ComposeResult.ok
        }
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // Restore the view's state across recompositions
        val rememberedelapsedTime by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_elapsedTime) }
        // Keeps the remembered elapsed time instead of the constructor's default.
        _elapsedTime = rememberedelapsedTime

        val rememberedtimerSubscription by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<AnyCancellable?>, Any>) { mutableStateOf(_timerSubscription) }
        _timerSubscription = rememberedtimerSubscription

        // Runs last, so the body sees the restored wrappers rather than fresh ones.
        super.ComposeContent(composectx)
    }
}
