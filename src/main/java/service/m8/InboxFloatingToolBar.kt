package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import service.m8.data.Job
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.State
import skip.ui.VStack
import skip.ui.View

/**
 * The inbox message's floating toolbar (InboxFloatingToolBarContent): a converted message's new
 * job opens in a sheet.
 */
internal class InboxFloatingToolBar: View {
    internal val model: InboxItemViewModel
    internal var presentJob: Job?
        get() = _presentJob.wrappedValue
        set(newValue) {
            _presentJob.wrappedValue = newValue
        }
    internal var _presentJob: State<Job?> = State(null)

    constructor(model: InboxItemViewModel) {
        this.model = model
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            VStack { ->
                ComposeBuilder { composectx: ComposeContext -> InboxFloatingToolBarContent(this)(composectx) }
            }
            .sheet(item = Binding({ _presentJob.wrappedValue }, { it -> _presentJob.wrappedValue = it })) { item ->
                ComposeBuilder { composectx: ComposeContext -> JobItemStackContent(item).Compose(composectx) }
            }.Compose(composectx)
        }
    }

    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun ComposeContent(composectx: ComposeContext) {
        val rememberedPresentJob by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Job?>, Any>) { mutableStateOf(_presentJob) }
        _presentJob = rememberedPresentJob
        super.ComposeContent(composectx)
    }
}
