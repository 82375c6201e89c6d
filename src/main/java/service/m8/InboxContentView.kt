/*
 * Shows one inbox message in a Compose-backed view, downloads it when the view appears and tracks
 * the job the message was converted into. The body passes this view to the body content, toolbar
 * and floating toolbar, and opens a sheet whenever presentJob is non-null. convertedJob is
 * recomputed from the view model's inbox item on appear and whenever is_converted changes.
 * ComposeContent restores both state holders and reads dismiss before calling super, which renders
 * the body.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable

import service.m8.data.Job
import service.m8.data.SMUUID
import service.m8.kit.ErrorReportController

import skip.lib.aserror
import skip.ui.Alignment
import skip.ui.Binding
import skip.ui.Bindable
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.DismissAction
import skip.ui.EnvironmentValues
import skip.ui.LocalizedStringKey
import skip.ui.State
import skip.ui.VStack
import skip.ui.View

@Suppress("NAME_SHADOWING")
internal class InboxContentView: View {
    /**
     * Assigned only in ComposeContent, so reading it before the first composition throws.
     */
    internal lateinit var dismiss: DismissAction
    internal var viewModel: InboxItemViewModel
        get() = _viewModel.wrappedValue
        set(newValue) {
            _viewModel.wrappedValue = newValue
        }
    internal var _viewModel: Bindable<InboxItemViewModel>
    internal var convertedJob: Job?
        get() = _convertedJob.wrappedValue
        set(newValue) {
            _convertedJob.wrappedValue = newValue
        }
    /**
     * Wrapped in State so that writes recompose the view; ComposeContent swaps in the saved
     * holder.
     */
    private var _convertedJob: State<Job?> = State(null)
    internal var presentJob: Job?
        get() = _presentJob.wrappedValue
        set(newValue) {
            _presentJob.wrappedValue = newValue
        }
    /**
     * A non-null value opens the sheet, and the sheet's binding writes back into this holder.
     */
    private var _presentJob: State<Job?> = State(null)

    /**
     * The trailing privatep parameter keeps this signature apart from the public constructor,
     * which forwards here with both jobs null.
     */
    private constructor(convertedJob: Job? = null, presentJob: Job? = null, viewModel: InboxItemViewModel, privatep: Nothing? = null) {
        _viewModel = Bindable(viewModel)
        _convertedJob = State(convertedJob)
        _presentJob = State(presentJob)
    }

    constructor(viewModel: InboxItemViewModel): this(viewModel = viewModel, privatep = null) {
    }

    override fun body(): View = ComposeBuilder { composectx: ComposeContext ->
        VStack { ->
            ComposeBuilder { composectx: ComposeContext ->
                InboxBodyContent(this).Compose(composectx)
            }
        }
        .navigationTitle(LocalizedStringKey("Inbox Message"))
        .onAppear {
            // If is_converted changes after this, the onChange handler recomputes the job.
            viewModel.downloadMessage()
            convertedJob = inboxItemConvertedJob
        }
        .toolbar { ->
            ComposeBuilder { composectx: ComposeContext ->
                ToolbarContent(this).Compose(composectx)
            }
        }
        .onChange(of = viewModel.inboxItem?.is_converted) { ->
            convertedJob = inboxItemConvertedJob
        }
        .overlay(alignment = Alignment.bottom) { ->
            ComposeBuilder { composectx: ComposeContext ->
                FloatingToolBarContent(this).Compose(composectx)
            }
        }
        .sheet(item = Binding({ _presentJob.wrappedValue }, { it -> _presentJob.wrappedValue = it })) { item ->
            ComposeBuilder { composectx: ComposeContext ->
                JobItemStackContent(item).Compose(composectx)
            }
        }.Compose(composectx)
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // Restore the saved state holders so they survive recomposition
        val rememberedconvertedJob by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Job?>, Any>) { mutableStateOf(_convertedJob) }
        // Writing the remembered holder back means the property accessors use the instance that
        // survives recomposition.
        _convertedJob = rememberedconvertedJob

        val rememberedpresentJob by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Job?>, Any>) { mutableStateOf(_presentJob) }
        _presentJob = rememberedpresentJob

        // Read on each composition, before super renders the body that may use it.
        this.dismiss = EnvironmentValues.shared.dismiss

        super.ComposeContent(composectx)
    }

    internal val inboxItemConvertedJob: Job?
        get() {
            // A job is built only when a UUID is present and is_converted is true; a UUID with
            // is_converted false returns null.
            val converted_to = viewModel.inboxItem?.converted_to_job_uuid
            if (converted_to != null && viewModel.inboxItem?.is_converted == true) {
                return try {
                    // Reading data here means a failure while loading is thrown inside this try.
                    Job(SMUUID(converted_to)).also { it.data }
                } catch (error: Throwable) {
                    // After reporting, the view shows no converted job.
                    ErrorReportController.report(error.aserror())
                    null
                }
            }
            return null
        }
}
