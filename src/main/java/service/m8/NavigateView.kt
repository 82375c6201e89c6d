/*
 * Presents a sheet titled "Start Job" at a fixed 440-point height and hands its inner content to
 * NavigateViewBodyContent, which receives this view. Two boolean flags live in skip.ui.State
 * wrappers behind plain get/set properties. ComposeContent swaps in saved wrappers and reads the
 * color scheme and dismiss action from the environment before it renders the body.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import skip.lib.setOf
import skip.ui.Color
import skip.ui.ColorScheme
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.DismissAction
import skip.ui.EnvironmentValues
import skip.ui.LocalizedStringKey
import skip.ui.NavigationBarItem
import skip.ui.PresentationDetent
import skip.ui.State
import skip.ui.VStack
import skip.ui.View

class NavigateView: View {
    
    internal val onCompletion: (Any?) -> Unit
    /**
     * Reads and writes go straight to the wrapper, so once ComposeContent replaces
     * _canNotifyClient they act on the restored state.
     */
    internal var canNotifyClient: Boolean
        get() = _canNotifyClient.wrappedValue
        set(newValue) {
            _canNotifyClient.wrappedValue = newValue
        }
    internal var _canNotifyClient: State<Boolean>
    internal var notifyClient: Boolean
        get() = _notifyClient.wrappedValue
        set(newValue) {
            _notifyClient.wrappedValue = newValue
        }
    internal var _notifyClient: State<Boolean>
    
    
    /**
     * Both lateinit fields are set only in ComposeContent, so reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var colorScheme: ColorScheme
    internal lateinit var dismiss: DismissAction
    
    /**
     * Both flags default to false, and each starting value gets a new State that ComposeContent
     * may later replace with a saved one.
     */
    constructor(canNotifyClient: Boolean = false, notifyClient: Boolean = false, onCompletion: (Any?) -> Unit) {
        this._canNotifyClient = skip.ui.State<Boolean>(canNotifyClient)
        this._notifyClient = skip.ui.State<Boolean>(notifyClient)
        this.onCompletion = onCompletion
    }
    
    override fun body(): View {
        // The VStack gets one detent, a clear background and an inline navigation title, and then
        // it is composed into composectx.
        return ComposeBuilder { composectx: ComposeContext ->
            VStack { ->
                ComposeBuilder { composectx: ComposeContext ->
                    NavigateViewBodyContent(this)(composectx)
                }
            }
            .presentationDetents(setOf(PresentationDetent.height(440.0)))
            .background(Color.clear)
            .navigationBarTitleDisplayMode(NavigationBarItem.TitleDisplayMode.inline)
            .navigationTitle(LocalizedStringKey("Start Job"))
            .Compose(composectx)
        }
    }
    
    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // Restore the state wrappers across recompositions and configuration changes
        val rememberedcanNotifyClient by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_canNotifyClient) }
        // Assigning the remembered wrapper back to the field makes the accessors use it instead of
        // the constructor's, so flag values survive recomposition.
        _canNotifyClient = rememberedcanNotifyClient
        val rememberednotifyClient by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_notifyClient) }
        _notifyClient = rememberednotifyClient
        this.colorScheme = EnvironmentValues.shared.colorScheme
        this.dismiss = EnvironmentValues.shared.dismiss
        super.ComposeContent(composectx)
    }
    
}
