package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import service.m8.data.JobChecklist
import skip.ui.Binding
import skip.ui.Bindable
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.State
import skip.ui.View
import service.m8.kit.ErrorReportController
import skip.lib.aserror

internal class AddChecklistRow: View {

    internal var jobCheckList:JobChecklist?
        get() = _jobCheckList.wrappedValue
        set(newValue) {
            _jobCheckList.wrappedValue = newValue
        }
    /**
     * Null means no sheet is shown; any non-null value is the item the sheet edits.
     */
    internal var _jobCheckList: State<JobChecklist?> = State(null)

    internal var viewModel:JobViewModel
        get() = _viewModel.wrappedValue
        set(newValue) {
            _viewModel.wrappedValue = newValue
        }
    /**
     * The viewModel property reads and writes through this wrapper's wrappedValue.
     */
    internal var _viewModel: Bindable<JobViewModel>

    internal var isPresented:Boolean
        get() = _isPresented.wrappedValue
        set(newValue) {
            _isPresented.wrappedValue = newValue
        }
    internal var _isPresented: State<Boolean>

    /**
     * With the default null jobCheckList, no sheet is shown at first.
     */
    constructor(
        viewModel: JobViewModel,
        isPresented: Boolean = false,
        jobCheckList: JobChecklist? = null
    ) {
        this._viewModel = Bindable(viewModel)
        this._isPresented = State(isPresented)
        this._jobCheckList = State(jobCheckList)
    }

    override fun body(): View {
        // The sheet is bound to _jobCheckList through a getter/setter Binding, so when the sheet
        // closes it can write back to the same state the button sets.
        return ComposeBuilder { composectx: ComposeContext ->
            Button(
                action = {
                    var item = JobChecklist()
                    item.active = true
                    item.item_type = "Todo"
                    item.job_uuid = viewModel.job.UUID
                    try {
                        // The item is saved before it is assigned, so the sheet only ever opens
                        // for an item whose commit did not throw.
                        item.commit()
                    }
                    catch(err: Throwable) {
                        // A failed save is reported, and no sheet opens for the unsaved item.
                        ErrorReportController.report(err.aserror())
                        // This leaves only the action lambda, so jobCheckList keeps its earlier
                        // value.
                        return@Button
                    }
                    jobCheckList = item
                },
                label = {
                    ComposeBuilder { composectx: ComposeContext ->
                        AddChecklistRowStack(composectx)
                        ComposeResult.ok
                    }
                }
            ).sheet(item = Binding({ _jobCheckList.wrappedValue }, { it -> _jobCheckList.wrappedValue = it }), onDismiss = { viewModel.checklistItems = viewModel.setupChecklistItems() }) { it ->
                ComposeBuilder { composectx: ComposeContext ->
                    AddChecklistRowNavigation(item = it)(composectx)
                    // The sheet content receives the non-null item taken from the binding.
                    ComposeResult.ok
                }
            }.Compose(composectx)
        }
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // keep the state wrappers across recompositions
        val rememberedisPresented by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isPresented) }
        // Each remembered wrapper must replace its field before super.ComposeContent runs, because
        // body reads state through these fields.
        _isPresented = rememberedisPresented

        val rememberedjobCheckList by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<JobChecklist?>, Any>) { mutableStateOf(_jobCheckList) }
        _jobCheckList = rememberedjobCheckList

        // This renders body() using the restored state.
        super.ComposeContent(composectx)
    }
}
