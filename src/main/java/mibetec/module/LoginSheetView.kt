/*
 * Collects an email and password, signs in through AuthManager.sharedInstance in a main-actor
 * Task, and reports the outcome through state. Success writes true into the binding given to the
 * constructor. Any failure shows the error's userMessage. A TwoStepRequiredError also fills the
 * challenge message and session token, after which body() draws AuthChallengeView inside
 * LoginFormView instead of the fields. ComposeContent must run before body(): it puts the
 * rememberSaveable copy of each State into its field, so the text fields, signIn and the challenge
 * bindings all work on the remembered values.
 */
package mibetec.module

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import skip.lib.Result
import skip.lib.Task
import skip.ui.Binding
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.SecureField
import skip.ui.State
import skip.ui.Text
import skip.ui.TextField
import skip.ui.VStack
import skip.ui.View

/**
 * The username and password form of the sign-in sheet. A successful sign-in sets the caller's
 * binding; a refused one shows the reason.
 */
class LoginSheetView(isUserLoginSuccess: Binding<Boolean>): View {
    /**
     * Written only on success and only with true; nothing here sets it back to false.
     */
    private val userLoginBinding = isUserLoginSuccess
    private var _username: State<String> = State("")
    private var _password: State<String> = State("")
    private var _message: State<String> = State("")
    // Set when the server asks for a two-step code: the challenge form then replaces this one.
    private var _token: State<String> = State("")
    private var _challengeMessage: State<String> = State("")
    /**
     * Built once with the view. Its bindings read _token and _challengeMessage at call time, so
     * they follow the State objects that ComposeContent swaps in, and a write through them changes
     * what body() shows here.
     */
    private val challengeView = AuthChallengeView(Binding({ _token.wrappedValue }, { _token.wrappedValue = it }), Binding({ _challengeMessage.wrappedValue }, { _challengeMessage.wrappedValue = it }))

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            if (_token.wrappedValue.isNotEmpty()) {
                VStack { ComposeBuilder { composectx: ComposeContext -> LoginFormView(challengeView).body(composectx) } }.padding().Compose(composectx)
                return@ComposeBuilder ComposeResult.ok
            }
            VStack {
                ComposeBuilder { composectx: ComposeContext ->
                    TextField(LocalizedStringKey("Email"), text = Binding({ _username.wrappedValue }, { _username.wrappedValue = it })).Compose(composectx)
                    SecureField("Password", text = Binding({ _password.wrappedValue }, { _password.wrappedValue = it })).Compose(composectx)
                    Button("Sign In") { signIn() }.Compose(composectx)
                    // Blank until a sign-in fails; a later success does not clear it.
                    Text(_message.wrappedValue).Compose(composectx)
                    ComposeResult.ok
                }
            }.padding().Compose(composectx)
            ComposeResult.ok
        }
    }

    private fun signIn() {
        Task(isMainActor = true) {
            // Result holds either success or an error, and only the failure case carries the
            // error, read from associated0.
            when (val result = AuthManager.sharedInstance.authenticateUser(_username.wrappedValue, _password.wrappedValue)) {
                is Result.SuccessCase -> userLoginBinding.wrappedValue = true
                is Result.FailureCase -> {
                    val error = result.associated0
                    // Set for every failure kind, before the two-step check.
                    _message.wrappedValue = error.userMessage
                    if (error is AuthError.TwoStepRequiredError) {
                        // The challenge message is written before the token. When the token
                        // switches body() to the challenge form, its message is already there.
                        _challengeMessage.wrappedValue = error.userMessage
                        _token.wrappedValue = error.sessionToken
                    }
                }
            }
        }
    }

    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun ComposeContent(composectx: ComposeContext) {
        // Each rememberSaveable block seeds itself with the field's current State on first
        // composition and returns the saved one afterwards. Writing it back into the field keeps
        // later reads and writes on that one State.
        val rememberedusername by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_username) }
        _username = rememberedusername
        val rememberedpassword by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_password) }
        _password = rememberedpassword
        val rememberedmessage by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_message) }
        _message = rememberedmessage
        val rememberedtoken by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_token) }
        _token = rememberedtoken
        val rememberedchallengeMessage by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_challengeMessage) }
        _challengeMessage = rememberedchallengeMessage
        super.ComposeContent(composectx)
    }
}
