// Stand-in for the skip.ui runtime (no registry serves it): state, bindings, the environment and
// the presentation root that hosts sheets and dialogs over Compose. Only the members the app calls.
package skip.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment as ComposeAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import kotlin.reflect.KClass

/** A view's own value: reads recompose, writes invalidate. */
class State<T>(initialValue: T) {
    private val state = mutableStateOf(initialValue)
    var wrappedValue: T
        get() = state.value
        set(newValue) {
            state.value = newValue
        }
    val projectedValue: Binding<T> get() = Binding({ wrappedValue }, { wrappedValue = it })
}

/** A read/write reference to a value held elsewhere. */
class Binding<T>(val get: () -> T, val set: (T) -> Unit) {
    var wrappedValue: T
        get() = get()
        set(newValue) = set(newValue)
}

/** An observable object a view binds to. */
class Bindable<T>(var wrappedValue: T)

/** A value the view reads from the environment (set by the view itself). */
class Environment<T> {
    /**
     * Holds only what is assigned to it; nothing is read from the surrounding environment, unlike
     * SkipUI, where this wrapper yields the value an ancestor view put in the environment. A read
     * before any assignment casts null to T.
     */
    private var value: Any? = null
    @Suppress("UNCHECKED_CAST")
    var wrappedValue: T
        get() = value as T
        set(newValue) {
            value = newValue
        }
}

class DismissAction(private val action: () -> Unit) {
    operator fun invoke() = action()
}

enum class ColorScheme { light, dark }

enum class ScenePhase { active, inactive, background }

/** The values of the environment a view composes in. */
internal data class Env(
    val font: Font? = null,
    val foreground: ShapeStyle? = null,
    val bold: Boolean = false,
    val weight: Font.Weight? = null,
    val strikethrough: Boolean = false,
    val monospaced: Boolean = false,
    val lineLimit: Int? = null,
    val textAlignment: TextAlignment? = null,
    val disabled: Boolean = false,
    val tint: Color? = null,
    val contentMode: ContentMode? = null,
    val objects: kotlin.collections.List<Any> = emptyList(),
    val dismiss: DismissAction = DismissAction {},
    val navigator: Navigator? = null,
    val bar: BarState? = null,
    val toolbarLeading: Boolean? = null,
    val afterAction: (() -> Unit)? = null,
)

internal val LocalEnv = compositionLocalOf { Env() }
private val LocalColorScheme = staticCompositionLocalOf { ColorScheme.light }
private val LocalScenePhase = compositionLocalOf { ScenePhase.active }
private val LocalHost = staticCompositionLocalOf { PresentationHost() }

class EnvironmentValues private constructor() {
    val _foregroundStyle: ShapeStyle?
        @Composable get() = LocalEnv.current.foreground
    val dismiss: DismissAction
        @Composable get() = LocalEnv.current.dismiss
    val colorScheme: ColorScheme
        @Composable get() = LocalColorScheme.current
    val scenePhase: ScenePhase
        @Composable get() = LocalScenePhase.current

    @Suppress("UNCHECKED_CAST")
    @Composable
    fun <T : Any> environmentObject(type: KClass<T>): T? = LocalEnv.current.objects.lastOrNull { type.isInstance(it) } as T?

    companion object {
        val shared = EnvironmentValues()
    }
}

class UIApplication private constructor() {
    var androidActivity: android.app.Activity? = null
        internal set

    var isIdleTimerDisabled: Boolean = false
        set(newValue) {
            field = newValue
            val flag = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            androidActivity?.window?.let { if (newValue) it.addFlags(flag) else it.clearFlags(flag) }
        }

    companion object {
        val shared = UIApplication()
    }
}

/** The root of the app's views: theme, environment, and the layer that shows sheets and dialogs. */
@Composable
fun PresentationRoot(defaultColorScheme: ColorScheme = ColorScheme.light, context: ComposeContext, content: @Composable (ComposeContext) -> Unit) {
    val activity = LocalContext.current as? android.app.Activity
    SideEffect { UIApplication.shared.androidActivity = activity }
    val lifecycle by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    val phase = when {
        lifecycle.isAtLeast(Lifecycle.State.RESUMED) -> ScenePhase.active
        lifecycle.isAtLeast(Lifecycle.State.STARTED) -> ScenePhase.inactive
        else -> ScenePhase.background
    }
    val host = remember { PresentationHost() }
    val scheme = if (defaultColorScheme == ColorScheme.dark) darkColorScheme() else lightColorScheme()
    MaterialTheme(colorScheme = scheme) {
        CompositionLocalProvider(LocalColorScheme provides defaultColorScheme, LocalScenePhase provides phase, LocalHost provides host) {
            Surface(Modifier.fillMaxSize()) {
                Box(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
                    Box(Modifier.fillMaxSize().modal(host.entries.isNotEmpty())) { content(context) }
                    host.entries.forEachIndexed { i, entry ->
                        key(entry) { Box(Modifier.fillMaxSize().modal(i < host.entries.size - 1)) { entry.Overlay() } }
                    }
                }
            }
        }
    }
}

/** Hides what lies under a presentation from accessibility and tests. */
private fun Modifier.modal(covered: Boolean): Modifier = if (covered) clearAndSetSemantics {} else this

internal class PresentationHost {
    val entries = mutableStateListOf<Presentation>()
}

/** One shown sheet or dialog, composed by the root over the app's views. */
internal class Presentation {
    val content = mutableStateOf<@Composable () -> Unit>({})
    var dialogTitle: String? = null
    var onDismiss: () -> Unit = {}

    @Composable
    fun Overlay() {
        BackHandler { onDismiss() }
        val title = dialogTitle
        if (title == null) {
            Surface(Modifier.fillMaxSize()) { content.value() }
            return
        }
        Box(Modifier.fillMaxSize().background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.4f)).clickable { onDismiss() }, contentAlignment = ComposeAlignment.BottomCenter) {
            Card(Modifier.fillMaxWidth().padding(16.dp)) {
                Column(Modifier.padding(16.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    androidx.compose.material3.Text(title, style = MaterialTheme.typography.titleMedium)
                    content.value()
                    Button("Cancel") { onDismiss() }.Compose(ComposeContext())
                }
            }
        }
    }
}

/** Shows [content] over everything while [isPresented]; its environment says how to dismiss it. */
@Composable
internal fun Present(isPresented: Boolean, onDismiss: () -> Unit, dialogTitle: String? = null, content: @Composable () -> Unit) {
    val host = LocalHost.current
    val env = LocalEnv.current
    val entry = remember { Presentation() }
    entry.onDismiss = onDismiss
    entry.dialogTitle = dialogTitle
    val inner = env.copy(dismiss = DismissAction(onDismiss), navigator = null, bar = null, afterAction = if (dialogTitle != null) onDismiss else null)
    entry.content.value = { CompositionLocalProvider(LocalEnv provides inner) { content() } }
    DisposableEffect(isPresented) {
        if (isPresented) host.entries.add(entry)
        onDispose { host.entries.remove(entry) }
    }
}

internal class PresentingView(
    val target: View,
    val isPresented: () -> Boolean,
    val onDismiss: () -> Unit,
    val dialogTitle: String? = null,
    val message: (() -> View)? = null,
    val content: () -> View,
) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        target.Compose(context)
        Present(isPresented(), onDismiss, dialogTitle) {
            message?.invoke()?.Compose(ComposeContext())
            if (dialogTitle != null) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { content().Compose(ComposeContext()) }
            } else {
                content().Compose(ComposeContext())
            }
        }
    }
}
