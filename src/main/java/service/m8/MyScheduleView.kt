/*
 * Builds a schedule screen as a Skip view struct whose body wraps MyScheduleViewBodyContent in a
 * NavigationStack and hands it this view, so the content reads the models, selection and
 * formatters from here. Sync progress and the state manager sit in Bindable wrappers, while the
 * selection and the tracking flag sit in State wrappers that ComposeContent swaps for saved
 * instances before the body composes. Plain stored fields bracket each write with willmutate and
 * didmutate for the MutableStruct bookkeeping, and scopy rebuilds the struct from the current
 * values.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import skip.foundation.Calendar
import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.lib.MutableStruct
import skip.lib.linvoke
import skip.lib.sref
import skip.lib.setOf
import skip.ui.Bindable
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.NavigationStack
import skip.ui.State
import skip.ui.View
import welrovex.module.SyncProgressModel

class MyScheduleView : View, MutableStruct {
    internal var jobsModel: JobsModel = JobsModel()
        set(newValue) {
            // The willmutate/didmutate pair brackets the write so the MutableStruct hooks, supdate
            // and smutatingcount, register the change.
            willmutate()
            field = newValue
            didmutate()
        }
    internal var syncProgressModel: SyncProgressModel
        get() = _syncProgressModel.wrappedValue
        set(newValue) {
            _syncProgressModel.wrappedValue = newValue
        }
    internal var _syncProgressModel: Bindable<SyncProgressModel>
    internal var stateManager: StateManager
        get() = _stateManager.wrappedValue
        set(newValue) {
            _stateManager.wrappedValue = newValue
        }
    /**
     * Only the private constructor sets this, so views made through the internal constructor get
     * StateManager.shared.
     */
    private var _stateManager: Bindable<StateManager>
    internal var selectedItem: JobListItem?
        get() = _selectedItem.wrappedValue
        set(newValue) {
            _selectedItem.wrappedValue = newValue
        }
    /**
     * This initial State is replaced in the constructor and again by the remembered instance in
     * ComposeContent.
     */
    internal var _selectedItem: State<JobListItem?> = State(null)
    internal var hasScheduleViewEventBeenTracked: Boolean
        get() = _hasScheduleViewEventBeenTracked.wrappedValue
        set(newValue) {
            _hasScheduleViewEventBeenTracked.wrappedValue = newValue
        }
    internal var _hasScheduleViewEventBeenTracked: State<Boolean>

    internal var dateFormatterDay: DateFormatter = DateFormatter()
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var dateFormatterLong: DateFormatter = DateFormatter()
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    /**
     * privatep only gives this constructor a signature distinct from the internal one, so that
     * scopy can pass the current stateManager positionally. The day formatter's "EEEE" pattern
     * yields the full weekday name, and the long formatter gives a long date with no time.
     */
    private constructor(syncProgressModel: SyncProgressModel = SyncProgressModel.shared, jobsModel: JobsModel, stateManager: StateManager = StateManager.shared, selectedItem: JobListItem? = null, hasScheduleViewEventBeenTracked: Boolean = false, dateFormatterDay: DateFormatter = linvoke l@{ ->
        val formatter = DateFormatter()
        formatter.dateFormat = "EEEE"
        return@l formatter
    }, dateFormatterLong: DateFormatter = linvoke l@{ ->
        val formatter = DateFormatter()
        formatter.dateStyle = DateFormatter.Style.long_
        formatter.timeStyle = DateFormatter.Style.none
        return@l formatter
    }, privatep: Nothing? = null) {
        this._syncProgressModel = Bindable(syncProgressModel)
        this.jobsModel = jobsModel
        this._stateManager = Bindable(stateManager)
        this._selectedItem = State(selectedItem)
        this._hasScheduleViewEventBeenTracked = State(hasScheduleViewEventBeenTracked)
        this.dateFormatterDay = dateFormatterDay
        this.dateFormatterLong = dateFormatterLong
    }

    /**
     * This constructor omits stateManager and forwards everything else, so the private constructor
     * falls back to StateManager.shared.
     */
    internal constructor(syncProgressModel: SyncProgressModel = SyncProgressModel.shared, jobsModel: JobsModel, selectedItem: JobListItem? = null, hasScheduleViewEventBeenTracked: Boolean = false, dateFormatterDay: DateFormatter = linvoke l@{ ->
        val formatter = DateFormatter()
        formatter.dateFormat = "EEEE"
        return@l formatter
    }, dateFormatterLong: DateFormatter = linvoke l@{ ->
        val formatter = DateFormatter()
        formatter.dateStyle = DateFormatter.Style.long_
        formatter.timeStyle = DateFormatter.Style.none
        return@l formatter
    }) : this(syncProgressModel = syncProgressModel, jobsModel = jobsModel, selectedItem = selectedItem, hasScheduleViewEventBeenTracked = hasScheduleViewEventBeenTracked, dateFormatterDay = dateFormatterDay, dateFormatterLong = dateFormatterLong, privatep = null)

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            NavigationStack {
                ComposeBuilder { composectx: ComposeContext ->
                    MyScheduleViewBodyContent(this@MyScheduleView)(composectx)
                    ComposeResult.ok
                }
            }.Compose(composectx)
        }
    }

    // Restores the saved view state before composing the body
    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun ComposeContent(composectx: ComposeContext) {
        // rememberSaveable with the context's stateSaver keeps this State object across
        // recomposition and saved-state restoration. Reassigning the backing field points the
        // selectedItem accessors at the remembered instance.
        val rememberedselectedItem by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<JobListItem?>, Any>) { mutableStateOf(_selectedItem) }
        _selectedItem = rememberedselectedItem

        val rememberedhasScheduleViewEventBeenTracked by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_hasScheduleViewEventBeenTracked) }
        _hasScheduleViewEventBeenTracked = rememberedhasScheduleViewEventBeenTracked

        // The body composes only after both restored States are in place, so it reads the saved
        // values.
        super.ComposeContent(composectx)
    }

    // Dates within the coming week show the weekday name, later ones the long date
    internal fun getSectionTitleFromDate(date: Date): String {
        // The cutoff is 604800 seconds after the current instant, not after midnight. A date three
        // days ahead gives a weekday name such as "Tuesday", a date ten days ahead gives the long
        // date, and past dates also fall below the cutoff and get a weekday.
        return if (date < Date().addingTimeInterval(7.0 * 24 * 60 * 60)) {
            dateFormatterDay.string(from = date)
        } else {
            dateFormatterLong.string(from = date)
        }
    }

    internal fun startOfDay(for_: Date): Date {
        val calendar = Calendar.current.sref()
        // Rebuilding a date from only its year, month and day components drops the time of day,
        // which gives the start of that day in the current calendar.
        val date = calendar.date(from = calendar.dateComponents(setOf(Calendar.Component.year, Calendar.Component.month, Calendar.Component.day), from = for_))
        // When the calendar returns null, the input date is returned unchanged.
        return (date ?: for_).sref()
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0

    /**
     * The seven positional arguments match the private constructor, so the copy keeps the current
     * stateManager rather than the shared default.
     */
    override fun scopy(): MutableStruct = MyScheduleView(syncProgressModel, jobsModel, stateManager, selectedItem, hasScheduleViewEventBeenTracked, dateFormatterDay, dateFormatterLong)
}
