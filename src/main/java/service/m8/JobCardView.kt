/*
 * Shows one job as a plain list titled with its job id, with a toolbar and a floating toolbar
 * pinned to the bottom. Each of those regions is built by a separate content builder that receives
 * this view. The open-event flag and the diary counter are swapped during composition for saveable
 * copies, so they survive recomposition and state restore. The first appearance records a job view
 * once, guarded by that flag.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import skip.lib.Task
import skip.ui.Alignment
import skip.ui.Bindable
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.DismissAction
import skip.ui.EnvironmentValues
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.LocalizedStringKey
import skip.ui.State
import skip.ui.View

class JobCardView: View {
    /**
     * privatep has type Nothing?, so it can only be null; naming it lets the internal constructor
     * pick this overload, while the other parameters take their defaults (false and 0).
     */
    private constructor(viewModel: JobViewModel, hasJobOpenEventBeenRecorded: Boolean = false, diaryItemsChanged: Int = 0, privatep: Nothing? = null) {
        this._viewModel = Bindable(viewModel)
        this._hasJobOpenEventBeenRecorded = State(hasJobOpenEventBeenRecorded)
        this._diaryItemsChanged = State(diaryItemsChanged)
    }

    internal constructor(viewModel: JobViewModel): this(viewModel = viewModel, privatep = null) {
    }

    /**
     * viewModel reads and writes through this wrapper rather than holding the model directly.
     */
    internal var _viewModel: Bindable<JobViewModel>
        internal get
    private var _hasJobOpenEventBeenRecorded: State<Boolean>
    /**
     * Internal, so code in this module can bump the counter; it starts at 0.
     */
    internal var _diaryItemsChanged: State<Int>
    internal var viewModel: JobViewModel
        get() = _viewModel.wrappedValue
        set(newValue) {
            _viewModel.wrappedValue = newValue
        }
    private var hasJobOpenEventBeenRecorded: Boolean
        get() = _hasJobOpenEventBeenRecorded.wrappedValue
        set(newValue) {
            _hasJobOpenEventBeenRecorded.wrappedValue = newValue
        }
    internal var diaryItemsChanged: Int
        get() = _diaryItemsChanged.wrappedValue
        set(newValue) {
            _diaryItemsChanged.wrappedValue = newValue
        }
    /**
     * Assigned only in ComposeContent from the shared environment; reading it before the first
     * composition throws UninitializedPropertyAccessException.
     */
    internal lateinit var dismiss: DismissAction

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // The box made by the constructor is only the initial value; after that the saved box is
        // reused, and storing it back into the field makes the property accessors read the
        // restored value.
        val rememberedHasJobOpenEventBeenRecorded by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_hasJobOpenEventBeenRecorded) }
        this._hasJobOpenEventBeenRecorded = rememberedHasJobOpenEventBeenRecorded
        val rememberedDiaryItemsChanged by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Int>, Any>) { mutableStateOf(_diaryItemsChanged) }
        this._diaryItemsChanged = rememberedDiaryItemsChanged
        this.dismiss = EnvironmentValues.shared.dismiss

        // Runs after both fields are replaced, so body sees the restored state.
        super.ComposeContent(composectx)
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            val context = LocalContext.current

            List {
                ComposeBuilder { composectx: ComposeContext ->
                    JobCardViewBodyContent(this@JobCardView, context)(composectx)
                    ComposeResult.ok
                }
            }
            .navigationTitle(LocalizedStringKey(LocalizedStringKey.StringInterpolation(0, 0).apply {
                appendLiteral("#")
                appendInterpolation(this@JobCardView.viewModel.job.generated_job_id)
            }))
            .listStyle(ListStyle.plain)
            .navigationBarBackButtonHidden()
            .onAppear {
                // The flag is set before the task starts, so a second onAppear on this view skips
                // tracking.
                if (!this.hasJobOpenEventBeenRecorded) {
                    hasJobOpenEventBeenRecorded = true
                    // Runs on the main actor because trackJobViewed is started from UI state and
                    // must not block the appear callback.
                    Task(isMainActor = true) {
                        trackJobViewed()
                    }
                }
            }
            .toolbar {
                ComposeBuilder { composectx: ComposeContext ->
                    JobCardViewToolbarContent(this@JobCardView)(composectx)
                    ComposeResult.ok
                }
            }
            .overlay(alignment = Alignment.bottom) {
                ComposeBuilder { composectx: ComposeContext ->
                    JobCardViewFloatingToolbarContent(this@JobCardView)(composectx)
                    ComposeResult.ok
                }
            }
            .Compose(composectx)
            ComposeResult.ok
        }
    }
}
