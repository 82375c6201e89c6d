// Stand-in for the skip.ui runtime (no registry serves it): a navigation stack with a top bar,
// back, links, typed destinations and toolbars, over Compose. Only the members the app calls.
package skip.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment as ComposeAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.reflect.KClass
import androidx.compose.material3.Text as MaterialText

/** The values pushed on a navigation stack. */
class NavigationPath {
    internal val items = mutableStateListOf<Any>()

    val count: Int get() = items.size
    val isEmpty: Boolean get() = items.isEmpty()

    fun append(value: Any) {
        items.add(value)
    }

    fun removeLast(k: Int = 1) = repeat(k) { items.removeAt(items.size - 1) }
}

/** A pushed link: its destination, and what to do when it is popped. */
internal class LinkEntry(val destination: () -> View, val onPop: (() -> Unit)? = null)

internal class Navigator(var path: NavigationPath) {
    val destinations = HashMap<KClass<*>, (Any) -> View>()

    fun push(value: Any) = path.append(value)

    fun pop() {
        val top = path.items.removeLastOrNull()
        (top as? LinkEntry)?.onPop?.invoke()
    }

    fun view(value: Any): View = (value as? LinkEntry)?.destination?.invoke()
        ?: destinations[value::class]?.invoke(value)
        ?: Text(verbatim = value.toString())

    fun key(index: Int): String = "$index:" + System.identityHashCode(path.items[index])
}

/** What the shown screen puts in the top bar. */
internal class BarState {
    val title = mutableStateOf<String?>(null)
    val backHidden = mutableStateOf(false)
    val toolbars = mutableStateMapOf<Any, () -> View>()
}

class NavigationStack : View {
    private val path: Binding<NavigationPath>?
    private val root: () -> View

    constructor(root: () -> View) {
        this.path = null
        this.root = root
    }

    constructor(path: Binding<NavigationPath>, root: () -> View) {
        this.path = path
        this.root = root
    }

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val env = LocalEnv.current
        val own = remember { NavigationPath() }
        val navigator = remember { Navigator(own) }
        navigator.path = path?.wrappedValue ?: own
        val depth = navigator.path.items.size
        val key = if (depth == 0) "root" else navigator.key(depth - 1)
        val bar = remember(key) { BarState() }
        val holder = rememberSaveableStateHolder()
        DisposableEffect(key) {
            onDispose {
                if (key != "root" && (0 until navigator.path.items.size).none { navigator.key(it) == key }) holder.removeState(key)
            }
        }
        BackHandler(depth > 0) { navigator.pop() }
        val dismiss = if (depth > 0) DismissAction { navigator.pop() } else env.dismiss
        CompositionLocalProvider(LocalEnv provides env.copy(navigator = navigator, bar = bar, dismiss = dismiss)) {
            Column(context.fillRemaining()) {
                TopBar(bar, depth > 0) { navigator.pop() }
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    holder.SaveableStateProvider(key) {
                        val view = if (depth == 0) root() else navigator.view(navigator.path.items[depth - 1])
                        view.Compose(ComposeContext())
                    }
                }
            }
        }
    }

    companion object : StableCompanion
}

@Composable
private fun TopBar(bar: BarState, canGoBack: Boolean, onBack: () -> Unit) {
    val title = bar.title.value
    val toolbars = bar.toolbars.values.toList()
    if (!canGoBack && title == null && toolbars.isEmpty()) return
    Row(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp), verticalAlignment = ComposeAlignment.CenterVertically) {
        if (canGoBack && !bar.backHidden.value) {
            IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        }
        ToolbarSlot(toolbars, leading = true)
        // The title is always drawn inline on one line, since BarState holds no display mode,
        // while SwiftUI shows a large title by default in an iOS stack.
        MaterialText(title ?: "", Modifier.weight(1f).padding(horizontal = 12.dp), style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
        ToolbarSlot(toolbars, leading = false)
    }
}

@Composable
private fun ToolbarSlot(toolbars: kotlin.collections.List<() -> View>, leading: Boolean) {
    // A view that is no ToolbarItem goes to the trailing end.
    val views = ArrayList<View>().also { list -> toolbars.forEach { it().Compose(ComposeContext(Modifier, collector = list)) } }
    CompositionLocalProvider(LocalEnv provides LocalEnv.current.copy(toolbarLeading = leading)) {
        Row(verticalAlignment = ComposeAlignment.CenterVertically) { views.forEach { if (!leading || it is ToolbarItem) it.Compose(ComposeContext()) } }
    }
}

class NavigationLink : View {
    private val destination: () -> View
    private val label: () -> View

    constructor(destination: () -> View, label: () -> View) {
        this.destination = destination
        this.label = label
    }

    constructor(destination: View, label: () -> View) : this({ destination }, label)

    /** NavigationLink(value:label:): pushes [value], shown by the stack's navigationDestination for its type. */
    constructor(value: Any?, label: () -> View) : this({ EmptyView() }, label) {
        this.value = value
    }

    private var value: Any? = null

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val env = LocalEnv.current
        val navigator = env.navigator
        var presented by remember { mutableStateOf(false) }
        val modifier = context.modifier.then(if (context.fillRow) Modifier.fillMaxWidth() else Modifier)
        // With no enclosing stack a tap presents the destination, unlike SwiftUI, where a link
        // outside any navigation container does not navigate.
        Box(modifier.clickable(enabled = !env.disabled) { if (navigator != null) navigator.push(value ?: LinkEntry(destination)) else presented = true }) {
            label().Compose(ComposeContext())
        }
        // Outside any stack the destination shows over everything, in a stack of its own.
        Present(presented, { presented = false }) { NavigationStack(destination).Compose(ComposeContext()) }
    }

    companion object : StableCompanion
}

/** navigationDestination(isPresented:): pushes the destination while the binding is true. */
internal class PushedView(val target: View, val isPresented: Binding<Boolean>, val destination: () -> View) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        target.Compose(context)
        val navigator = LocalEnv.current.navigator ?: return
        val presented = isPresented.wrappedValue
        val entry = remember { LinkEntry({ destination() }) { isPresented.wrappedValue = false } }
        LaunchedEffect(presented) {
            if (presented && entry !in navigator.path.items) navigator.push(entry)
            if (!presented) navigator.path.items.remove(entry)
        }
    }
}

interface CustomizableToolbarContent

class ToolbarItemPlacement private constructor(internal val leading: Boolean) {
    companion object {
        val topBarLeading = ToolbarItemPlacement(true)
        val topBarTrailing = ToolbarItemPlacement(false)
        val navigationBarTrailing = ToolbarItemPlacement(false)
        val confirmationAction = ToolbarItemPlacement(false)
        val destructiveAction = ToolbarItemPlacement(false)
    }
}

class ToolbarItem(private val placement: ToolbarItemPlacement = ToolbarItemPlacement.topBarTrailing, private val content: () -> View) : View, CustomizableToolbarContent {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val leading = LocalEnv.current.toolbarLeading
        if (leading == null || leading == placement.leading) {
            Box(Modifier.padding(horizontal = 8.dp)) { content().Compose(ComposeContext()) }
        }
    }

    companion object : StableCompanion
}

/** toolbar { }: its items go to the top bar of the screen, or above the view outside a stack. */
internal class ToolbarView(val target: View, val content: () -> View) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val bar = LocalEnv.current.bar
        if (bar == null) {
            Column(context.modifier) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = ComposeAlignment.CenterVertically) {
                    ToolbarSlot(listOf(content), leading = true)
                    Box(Modifier.weight(1f))
                    ToolbarSlot(listOf(content), leading = false)
                }
                target.Compose(ComposeContext(Modifier, column = this))
            }
            return
        }
        val token = remember { Any() }
        SideEffect { bar.toolbars[token] = content }
        DisposableEffect(bar) { onDispose { bar.toolbars.remove(token) } }
        target.Compose(context)
    }
}
