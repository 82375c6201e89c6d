/*
 * Shows a full-screen, tinted loading view with a spinner above a message, and keeps the device
 * awake while it is visible. The message lives in a State object built from the constructor
 * argument, and the message property reads and writes its wrapped value. ComposeContent swaps that
 * State for a saveable remembered copy before composing, so body reads the saved value. The appear
 * and disappear handlers switch the shared application idle timer off and back on.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable

import service.m8.kit.DLog
import service.m8.uikit.appTint

import skip.lib.infinity
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.Font
import skip.ui.ProgressView
import skip.ui.State
import skip.ui.Text
import skip.ui.UIApplication
import skip.ui.VStack
import skip.ui.View

/**
 * Full-screen loading view that keeps the screen awake while it is shown.
 * */
class LoadingScreenGenericView(message: String = "") : View {
    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // Keep the message state across recompositions and configuration changes
        val rememberedmessage by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_message) }
        // This swap must come before super.ComposeContent, because that call composes body, which
        // reads message through _message.
        _message = rememberedmessage
        super.ComposeContent(composectx)
    }

    internal var message: String
        get() = _message.wrappedValue
        set(newValue) { _message.wrappedValue = newValue }
    /**
     * This is the backing store for message; init fills it, and ComposeContent replaces it on each
     * composition.
     */
    internal var _message: State<String>

    init {
        _message = State(initialValue = message)
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            VStack(content = {
                ComposeBuilder { composectx: ComposeContext ->
                    VStack(content = {
                        ComposeBuilder { composectx: ComposeContext ->
                            ProgressView().Compose(composectx)
                            // Using verbatim shows the message text as given, without a
                            // localization lookup.
                            Text(verbatim = message).font(Font.subheadline).padding().Compose(composectx)
                            ComposeResult.ok
                        }
                    }).padding().cornerRadius(12.0).padding().Compose(composectx)
                    ComposeResult.ok
                }
            }).background(Color.appTint)
                .frame(maxWidth = Double.infinity, maxHeight = Double.infinity)
                .ignoresSafeArea(edges = Edge.Set.all)
                .onAppear {
                    DLog("Disabling screen idle timer")
                    // The idle timer flag belongs to the whole application, not to this view.
                    UIApplication.shared.isIdleTimerDisabled = true
                }
                .onDisappear {
                    DLog("Enabling screen idle timer")
                    // The flag is set to false here whatever its value was before the view
                    // appeared.
                    UIApplication.shared.isIdleTimerDisabled = false
                }
                .Compose(composectx)
        }
    }
}
