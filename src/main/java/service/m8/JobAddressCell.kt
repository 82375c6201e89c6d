/*
 * Shows a job's address cell as a top-aligned horizontal row of status content, with a
 * confirmation dialog and two sheets attached. Each of these is opened by a Boolean state flag.
 * The init block wraps the constructor values in State holders. ComposeContent then replaces each
 * holder with one restored through rememberSaveable before it hands off to the base
 * implementation. The child views receive the cell itself, so they read and write the same flags,
 * job binding and time values.
 */
package service.m8

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import service.m8.data.Job
import skip.foundation.Bundle
import skip.foundation.URL
import skip.model.AnyCancellable
import skip.ui.Bindable
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack
import skip.ui.LocalizedStringKey
import skip.ui.State
import skip.ui.VerticalAlignment
import skip.ui.View

/**
 * The primary constructor is private, so outside code reaches it only through the one-argument
 * constructor below. That constructor starts every cell with all flags false, zero seconds,
 * "00:00:00", no subscription and the shared StateManager.
 */
internal class JobAddressCell private constructor(job: Binding<Job>, showInfoDialog: Boolean = false, showNavigationDialog: Boolean = false, showCheckInConflictDialog: Boolean = false, isPresentingCheckoutWizard: Boolean = false, secondsElapsed: Int = 0, elapsedTime: String = "00:00:00", timerSubscription: AnyCancellable? = null, stateManager: StateManager = StateManager.shared, privatep: Nothing? = null): View {
    internal constructor(job: Binding<Job>): this(job = job, showInfoDialog = false, showNavigationDialog = false, showCheckInConflictDialog = false, isPresentingCheckoutWizard = false, secondsElapsed = 0, elapsedTime = "00:00:00", timerSubscription = null, stateManager = StateManager.shared)
    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // rememberSaveable runs its initializer only on the first composition and afterwards
        // returns the saved State. Assigning that State back to the backing field makes the
        // property getters and setters below act on the persisted holder rather than on the one
        // created in init.
        val rememberedshowInfoDialog by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_showInfoDialog) }
        _showInfoDialog = rememberedshowInfoDialog
        val rememberedshowNavigationDialog by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_showNavigationDialog) }
        _showNavigationDialog = rememberedshowNavigationDialog
        val rememberedshowCheckInConflictDialog by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_showCheckInConflictDialog) }
        _showCheckInConflictDialog = rememberedshowCheckInConflictDialog
        val rememberedisPresentingCheckoutWizard by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isPresentingCheckoutWizard) }
        _isPresentingCheckoutWizard = rememberedisPresentingCheckoutWizard
        // The elapsed-time values are restored the same way, so anything written through their
        // setters is not lost when the view is rebuilt.
        val rememberedsecondsElapsed by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Int>, Any>) { mutableStateOf(_secondsElapsed) }
        _secondsElapsed = rememberedsecondsElapsed
        val rememberedelapsedTime by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_elapsedTime) }
        _elapsedTime = rememberedelapsedTime
        // The subscription holder is kept across compositions too, and it stays null until
        // something assigns it.
        val rememberedtimerSubscription by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<AnyCancellable?>, Any>) { mutableStateOf(_timerSubscription) }
        _timerSubscription = rememberedtimerSubscription

        // All holders must be swapped in before this call, or the content would be built against
        // the fresh State objects from init.
        super.ComposeContent(composectx)
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            val context: Context = LocalContext.current
            // The dialog and both sheets are chained onto this row, so they present relative to
            // the status stack.
            HStack(alignment = VerticalAlignment.top) {
                ComposeBuilder { composectx: ComposeContext ->
                    JobAddressCellStatusStack(cell = this, context = context).Compose(composectx)
                    ComposeResult.ok
                }
            }.confirmationDialog(LocalizedStringKey("Title"), isPresented = Binding<Boolean>(get = { showInfoDialog }, set = { showInfoDialog = it })) {
                ComposeBuilder { composectx: ComposeContext ->
                    MapAddressButton(cell = this, context = context).Compose(composectx)
                    ComposeResult.ok
                }
            }.sheet(isPresented = Binding<Boolean>(get = { showNavigationDialog }, set = { showNavigationDialog = it })) {
                ComposeBuilder { composectx: ComposeContext ->
                    NavigationStackContent(cell = this, context = context).Compose(composectx)
                    ComposeResult.ok
                }
            }.sheet(isPresented = Binding<Boolean>(get = { isPresentingCheckoutWizard }, set = { isPresentingCheckoutWizard = it })) {
                ComposeBuilder { composectx: ComposeContext ->
                    CheckOutWizardContent(cell = this).Compose(composectx)
                    ComposeResult.ok
                }
            }.Compose(composectx)
            ComposeResult.ok
        }
    }

    /**
     * The icon is looked up in the module bundle once per cell instance. The URL is nullable, so
     * readers must handle the case where the resource cannot be resolved.
     */
    internal val workOrderImage: URL? = Bundle.module.url(forResource = "icon_status_work_order", withExtension = "png")
    internal var _job: Binding<Job>

    /**
     * Reads and writes go through the binding, so assigning a new Job changes the owner's value,
     * not a copy held by this cell.
     */
    internal var job: Job
        get() = _job.wrappedValue
        set(newValue) {
            _job.wrappedValue = newValue
        }

    internal var _showInfoDialog: State<Boolean>

    internal var showInfoDialog: Boolean
        get() = _showInfoDialog.wrappedValue
        set(newValue) {
            _showInfoDialog.wrappedValue = newValue
        }

    internal var _showNavigationDialog: State<Boolean>

    internal var showNavigationDialog: Boolean
        get() = _showNavigationDialog.wrappedValue
        set(newValue) {
            _showNavigationDialog.wrappedValue = newValue
        }

    internal var _showCheckInConflictDialog: State<Boolean>

    internal var showCheckInConflictDialog: Boolean
        get() = _showCheckInConflictDialog.wrappedValue
        set(newValue) {
            _showCheckInConflictDialog.wrappedValue = newValue
        }

    internal var _isPresentingCheckoutWizard: State<Boolean>

    internal var isPresentingCheckoutWizard: Boolean
        get() = _isPresentingCheckoutWizard.wrappedValue
        set(newValue) {
            _isPresentingCheckoutWizard.wrappedValue = newValue
        }

    /**
     * The raw counter is private, and only the formatted elapsedTime string can be reached outside
     * the class.
     */
    private var _secondsElapsed: State<Int>

    private var secondsElapsed: Int
        get() = _secondsElapsed.wrappedValue
        set(newValue) {
            _secondsElapsed.wrappedValue = newValue
        }

    private var _elapsedTime: State<String>

    internal var elapsedTime: String
        get() = _elapsedTime.wrappedValue
        set(newValue) {
            _elapsedTime.wrappedValue = newValue
        }

    /**
     * This null initial holder is replaced in init and again during composition.
     */
    private var _timerSubscription: State<AnyCancellable?> = State(null)

    internal var timerSubscription: AnyCancellable?
        get() = _timerSubscription.wrappedValue
        set(newValue) {
            _timerSubscription.wrappedValue = newValue
        }

    private var _stateManager: Bindable<StateManager>

    internal var stateManager: StateManager
        get() = _stateManager.wrappedValue
        /**
         * The setter is private, so only this class can replace the wrapped manager.
         */
        private set(newValue) {
            _stateManager.wrappedValue = newValue
        }

    /**
     * Each seed value is boxed into its own holder here. Fields declared without an initializer
     * get their first value in this block.
     */
    init {
        this._job = job
        this._showInfoDialog = State(showInfoDialog)
        this._showNavigationDialog = State(showNavigationDialog)
        this._showCheckInConflictDialog = State(showCheckInConflictDialog)
        this._isPresentingCheckoutWizard = State(isPresentingCheckoutWizard)
        this._secondsElapsed = State(secondsElapsed)
        this._elapsedTime = State(elapsedTime)
        this._timerSubscription = State(timerSubscription)
        // The manager is held through Bindable instead of State, so it is not among the values
        // restored in ComposeContent.
        this._stateManager = Bindable(stateManager)
    }
}
