package mibetec.module

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import skip.ui.Binding
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.DismissAction
import skip.ui.Edge
import skip.ui.EnvironmentValues
import skip.ui.SecureField
import skip.ui.State
import skip.ui.Text
import skip.ui.ToolbarItem
import skip.ui.ToolbarItemPlacement
import skip.ui.VStack
import skip.ui.View

/**
 *  Authentication challenge screen, bound to an authentication token and a challenge message.
 */
class AuthChallengeView: View {

    internal val authenticationToken: String
        get() = _authenticationToken.wrappedValue
    private var _authenticationToken: Binding<String>
    internal val challengeMessage: String
        get() = _challengeMessage.wrappedValue
    private var _challengeMessage: Binding<String>

    internal val enteredCode: String
        get() = _enteredCode.wrappedValue
    private var _enteredCode: State<String>
    internal val enteredCodeState: State<String>
        get() = _enteredCode
    private var _subtitle: State<String?> = State(null)
    internal lateinit var dismiss: DismissAction

    // The trailing marker parameter keeps this constructor apart from the public one.
    private constructor(authenticationToken: Binding<String>, challengeMessage: Binding<String>, enteredCode: String = "", subtitle: String? = null, privateMarker: Nothing? = null) {
        this._authenticationToken = authenticationToken
        this._challengeMessage = challengeMessage
        this._enteredCode = State(enteredCode)
        this._subtitle = State(subtitle)
    }

    /**
     * The entered code starts empty and subtitle null; only the two bindings come from the caller.
     */
    internal constructor(authenticationToken: Binding<String>, challengeMessage: Binding<String>): this(authenticationToken = authenticationToken, challengeMessage = challengeMessage, privateMarker = null) {
    }


    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            VStack {
                ComposeBuilder { composectx: ComposeContext ->
                    Text(verbatim = challengeMessage).Compose(composectx)
                    // The field writes straight into the entered-code state, so enteredCode is the
                    // user's entry.
                    SecureField("Password", text = Binding({ _enteredCode.wrappedValue }, { it -> _enteredCode.wrappedValue = it })).Compose(composectx)
                    Button("Use Pass Phrase") {
                        // The typed value is held in enteredCode, so the button compares the
                        // entry with the bound token; on a mismatch nothing happens and the screen
                        // stays open.
                        if (enteredCode == authenticationToken) {
                            dismiss()
                        }
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }
            .padding(Edge.Set.horizontal, 50.0)
            .padding(Edge.Set.bottom, 20.0)
            .toolbar {
                ComposeBuilder { composectx: ComposeContext ->
                    ToolbarItem(placement = ToolbarItemPlacement.topBarLeading) {
                        ComposeBuilder { composectx: ComposeContext ->
                            Button("Cancel") {
                                // Cancel closes the screen without checking the entry.
                                dismiss()
                            }.Compose(composectx)
                            ComposeResult.ok
                        }
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }
            .Compose(composectx)
        }
    }

    // Restores the saved state holders and reads the environment before composing the body.
    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // Replacing the holder with the remembered one keeps the typed text across recomposition
        // and saved-state restore; without it each recomposition would start again from the
        // constructor value.
        val rememberedenteredCode by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_enteredCode) }
        _enteredCode = rememberedenteredCode
        val rememberedsubtitle by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String?>, Any>) { mutableStateOf(_subtitle) }
        _subtitle = rememberedsubtitle
        // Read on every composition so the button actions always call the dismiss of the current
        // environment; calling dismiss before this runs fails, as the property is lateinit.
        this.dismiss = EnvironmentValues.shared.dismiss
        super.ComposeContent(composectx)
    }


    companion object {
    }
}
