/*
 * Shows a floating toolbar navigation link, tagged "jobaction_network_update", only for network
 * jobs, and fills it with content built from this view. The job and save callback are plain struct
 * fields that announce each change. The network request lives in a State that ComposeContent
 * replaces with a saveable, remembered one before the body is built.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import service.m8.data.Job
import service.m8.data.NetworkRequest
import skip.lib.MutableStruct
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.State
import skip.ui.View

@Stable
internal class FloatingToolbarNetworkUpdateButton: View, MutableStruct {
    /**
     * Each setter wraps the assignment in willmutate/didmutate so MutableStruct observers hear of
     * the change.
     */
    internal var job: Job = Job()
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var onDidSave: ((NetworkRequest?) -> Unit)? = null
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var networkRequest: NetworkRequest? 
        get() = _networkRequest.wrappedValue
        set(newval) {
            _networkRequest.wrappedValue = newval
        }
    /**
     * The constructor sets this, but ComposeContent swaps it for the remembered State.
     */
    internal var _networkRequest: State<NetworkRequest?> = State<NetworkRequest?>(null)

    internal constructor(job: Job, onDidSave: ((NetworkRequest?) -> Unit)? = null, networkRequest: NetworkRequest? = null) {
        this.job = job
        this.onDidSave = onDidSave
        this._networkRequest = State<NetworkRequest?>(networkRequest)
    }

    internal val placeholderText: String
        get() {
            // A networkFromName of "Ops" gives "Post message to Ops"; a null request or name gives
            // "Post message".
            return networkRequest?.networkFromName?.let { networkFromName -> "Post message to ${networkFromName}" } ?: "Post message"
        }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // rememberSaveable returns the State saved from an earlier composition, so later
        // constructor values are ignored.
        val rememberedNetworkRequest by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<NetworkRequest?>, Any>) { mutableStateOf(_networkRequest) }
        _networkRequest = rememberedNetworkRequest

        super.ComposeContent(composectx)
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            if (job.isNetworkJob) {
                FloatingToolbarButtonNavigationLink("jobaction_network_update") {
                    ComposeBuilder { composectx: ComposeContext ->
                        FloatingToolbarNetworkUpdateButtonContent(this).invoke(composectx)
                    }
                }.Compose(composectx)
            }
            ComposeResult.ok
        }
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    /**
     * The copy gets a new State holding the current request value.
     */
    override fun scopy(): MutableStruct = FloatingToolbarNetworkUpdateButton(job, onDidSave, networkRequest)
}
