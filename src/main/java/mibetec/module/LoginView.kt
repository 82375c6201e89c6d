/*
 * Builds a login screen that wraps AuthScreenContent in a padded vertical stack and keeps a
 * saveable login flag. Each composition first restores that flag's State and reads the color
 * scheme, then defers to the base View's composition. setLoggedIn writes through the same restored
 * State.
 */
package mibetec.module

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import skip.lib.sref
import skip.ui.Binding
import skip.ui.ColorScheme
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.EnvironmentValues
import skip.ui.State
import skip.ui.VStack
import skip.ui.View

class LoginView(isUserLoginSucess: Binding<Boolean>): View {

    /**
     * Replaced during each composition with the State instance that rememberSaveable restores.
     */
    var loggedInState: State<Boolean> = State(false)
        private set
    /**
     * Set only in ComposeContent, so reading it before the first composition throws.
     */
    lateinit var colorScheme: ColorScheme
    val userLoginBinding = isUserLoginSucess.sref()

    override fun body():View {
        return ComposeBuilder {
            composectx: ComposeContext ->
            val context = LocalContext.current
            // The stack gets 50 padding on both horizontal edges and 20 at the bottom.
            VStack(content = {
                ComposeBuilder {
                    composectx: ComposeContext ->
                    ComposeBuilder(AuthScreenContent(this@LoginView, context = context)).Compose(composectx)
                    ComposeResult.ok
                }
            }).padding(Edge.Set.horizontal,50.0).padding(Edge.Set.bottom,20.0).Compose(composectx)
            ComposeResult.ok
        }
    }

    fun setLoggedIn(isLoggedIn:Boolean) {

        loggedInState.wrappedValue = isLoggedIn

    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // Keeps the login state across recompositions and saved instance state
        var loggedInState by androidx.compose.runtime.saveable.rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(this.loggedInState) }
                    // Reassigning points setLoggedIn at the instance Compose remembers and saves.
                    this.loggedInState = loggedInState
        colorScheme = EnvironmentValues.shared.colorScheme
                    super.ComposeContent(composectx)
    }

    companion object {
    }
}
