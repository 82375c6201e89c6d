// Stand-in for the skip.ui runtime (no registry serves it): stacks, lists, sections, tabs and
// the containers behind frame/overlay/background/refreshable, over Compose layouts. Only the
// members the app calls.
package skip.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment as ComposeAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import skip.lib.CGSize
import skip.lib.Identifiable
import androidx.compose.material3.Text as MaterialText

/** The remaining space of the enclosing stack, or all of it. */
internal fun ComposeContext.fillRemaining(): Modifier {
    val column = column
    return modifier.then(if (column != null) with(column) { Modifier.weight(1f).fillMaxWidth() } else Modifier.fillMaxSize())
}

class VStack(private val alignment: HorizontalAlignment = HorizontalAlignment.center, private val spacing: Double? = null, private val content: () -> View) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        Column(context.modifier, Arrangement.spacedBy((spacing ?: 8.0).dp), alignment.compose) {
            content().Compose(ComposeContext(Modifier, column = this))
        }
    }

    companion object : StableCompanion
}

class HStack(private val alignment: VerticalAlignment = VerticalAlignment.center, private val spacing: Double? = null, private val content: () -> View) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        Row(context.modifier, Arrangement.spacedBy((spacing ?: 8.0).dp), alignment.compose) {
            content().Compose(ComposeContext(Modifier, row = this))
        }
    }

    companion object : StableCompanion
}

class ZStack(private val alignment: Alignment = Alignment.center, private val content: () -> View) : View {
    constructor(alignment: Alignment = Alignment.center, content: View) : this(alignment, { content })

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        Box(context.modifier, alignment.compose) { content().Compose(ComposeContext()) }
    }

    companion object : StableCompanion
}

class Group(private val content: () -> View) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        content().Compose(context)
    }
}

class ScrollView(private val axes: Axis.Set = Axis.Set.vertical, private val showsIndicators: Boolean = true, private val content: () -> View) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        if (axes === Axis.Set.horizontal) {
            Row(context.modifier.horizontalScroll(rememberScrollState())) { content().Compose(ComposeContext()) }
        } else {
            Column(context.modifier.verticalScroll(rememberScrollState())) { content().Compose(ComposeContext()) }
        }
    }
}

class GeometryProxy internal constructor(val size: CGSize)

class GeometryReader(private val content: (GeometryProxy) -> View) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        BoxWithConstraints(context.modifier.fillMaxSize()) {
            content(GeometryProxy(CGSize(maxWidth.value.toDouble(), maxHeight.value.toDouble()))).Compose(ComposeContext())
        }
    }
}

/** Rows one under another with separators; scrolls. */
class List(private val content: () -> View) : View {
    /**
     * All rows are composed at once inside one scrolling Column, unlike SkipUI, whose List lays
     * out its rows lazily.
     */
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        Column(context.fillRemaining().verticalScroll(rememberScrollState())) {
            content().Compose(ComposeContext(Modifier, listRow = true))
        }
    }

    companion object : StableCompanion {
        private fun invokeContent(content: Function2<Composer, Int, *>, composer: Composer, changed: Int?): Any? = content.invoke(composer, changed ?: 0)

        @JvmStatic
        fun listContentLambda1(items: List, view: View, position: Int, composeContext: ComposeContext, modifier: Modifier, styling: ListStyling, binding: Binding<*>, label: String, maxItems: Int, editActions: EditActions, onChange: Function1<*, *>, content: Function2<Composer, Int, *>, reorderState: ListReorderState, startIndex: Int, endIndex: Int, flags: Int, composer: Composer, changed: Int?): Any? = invokeContent(content, composer, changed)

        @JvmStatic
        fun listContentLambda2(items: List, view: View, position: Int, composeContext: ComposeContext, modifier: Modifier, styling: ListStyling, binding: Binding<*>, label: String, maxItems: Int, editActions: EditActions, onChange: Function1<*, *>, content: Function2<Composer, Int, *>, reorderState: ListReorderState, startIndex: Int, endIndex: Int, flags: Int, composer: Composer, changed: Int?): Any? = invokeContent(content, composer, changed)

        @JvmStatic
        fun listContentLambda3(items: List, view: View, position: Int, composeContext: ComposeContext, modifier: Modifier, styling: ListStyling, binding: Binding<*>, label: String, maxItems: Int, editActions: EditActions, onChange: Function1<*, *>, content: Function2<Composer, Int, *>, reorderState: ListReorderState, startIndex: Int, endIndex: Int, flags: Int, composer: Composer, changed: Int?): Any? = invokeContent(content, composer, changed)

        @JvmStatic
        fun listContentLambda4(items: List, view: View, position: Int, composeContext: ComposeContext, modifier: Modifier, styling: ListStyling, binding: Binding<*>, label: String, maxItems: Int, editActions: EditActions, onChange: Function1<*, *>, content: Function2<Composer, Int, *>, reorderState: ListReorderState, startIndex: Int, endIndex: Int, flags: Int, composer: Composer, changed: Int?): Any? = invokeContent(content, composer, changed)
    }
}

fun <T> List(data: Iterable<T>, id: ((T) -> Any?)? = null, rowContent: (T) -> View): List = List { ForEach(data, id, rowContent) }

/** How a list draws its rows, its edit actions and its reordering (the list content holders' types). */
class ListStyling
class EditActions
class ListReorderState

/** One row of a list: padded, full width, with a separator under it. */
@Composable
internal fun ListRow(view: View) {
    Column(Modifier.fillMaxWidth()) {
        Box(Modifier.fillMaxWidth().heightIn(min = 44.dp).padding(horizontal = 16.dp, vertical = 8.dp), contentAlignment = ComposeAlignment.CenterStart) {
            view.ComposeContent(ComposeContext(Modifier, fillRow = true))
        }
        HorizontalDivider(Modifier.padding(start = 16.dp))
    }
}

class ForEach<T>(private val data: Iterable<T>, private val id: ((T) -> Any?)? = null, private val content: (T) -> View) : View {
    constructor(data: Iterable<T>, id: ((T) -> Any?)? = null, rowContent: (T) -> View, unused: Unit? = null) : this(data, id, rowContent)

    private var onDelete: ((kotlin.collections.Set<Int>) -> Unit)? = null

    fun onDelete(perform: ((kotlin.collections.Set<Int>) -> Unit)?): ForEach<T> = apply { onDelete = perform }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val delete = onDelete
        data.forEachIndexed { index, item ->
            key(id?.invoke(item) ?: (item as? Identifiable<*>)?.id ?: item) {
                if (delete == null || !context.listRow) {
                    content(item).Compose(context)
                } else {
                    val state = rememberSwipeToDismissBoxState(confirmValueChange = {
                        if (it == SwipeToDismissBoxValue.EndToStart) delete(setOf(index))
                        false
                    })
                    SwipeToDismissBox(state, { Box(Modifier.fillMaxSize().background(androidx.compose.ui.graphics.Color.Red)) }, enableDismissFromStartToEnd = false) {
                        Column(Modifier.background(MaterialTheme.colorScheme.surface)) { content(item).Compose(context) }
                    }
                }
            }
        }
    }

    companion object : StableCompanion
}

class Section : View {
    private val header: String?
    private val content: () -> View

    constructor(content: () -> View) {
        this.header = null
        this.content = content
    }

    constructor(titleKey: LocalizedStringKey, content: () -> View) {
        this.header = titleKey.value
        this.content = content
    }

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        if (context.listRow) {
            Header()
            content().Compose(context)
        } else {
            Column(context.modifier) {
                Header()
                content().Compose(ComposeContext(Modifier, column = this))
            }
        }
    }

    @Composable
    private fun Header() {
        val header = header ?: return
        MaterialText(header.uppercase(), Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    companion object : StableCompanion
}

/** Tabs: each child with a tabItem label is a page; a bar at the bottom switches them. */
class TabView(private val selection: Binding<*>? = null, private val content: () -> View) : View {
    private class Page(val view: View, val label: () -> View, val tag: Any?)

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val children = ArrayList<View>().also { content().Compose(ComposeContext(Modifier, collector = it)) }
        val pages = children.mapIndexedNotNull { index, child ->
            val chain = generateSequence(child) { (it as? ModifiedView)?.target }.mapNotNull { (it as? ModifiedView)?.role }.toList()
            val label = chain.filterIsInstance<TabLabel>().firstOrNull() ?: return@mapIndexedNotNull null
            Page(child, label.label, chain.filterIsInstance<Tag>().firstOrNull()?.value ?: index)
        }
        var own by rememberSaveable { mutableIntStateOf(0) }
        val selected = selection?.let { binding -> pages.indexOfFirst { it.tag == binding.wrappedValue }.takeIf { it >= 0 } } ?: own
        val holder = rememberSaveableStateHolder()
        Column(context.fillRemaining()) {
            Box(Modifier.weight(1f).fillMaxWidth()) {
                pages.getOrNull(selected)?.let { page -> holder.SaveableStateProvider(selected) { page.view.Compose(ComposeContext()) } }
            }
            NavigationBar {
                pages.forEachIndexed { index, page ->
                    val parts = ArrayList<View>().also { page.label().Compose(ComposeContext(Modifier, collector = it)) }
                    val label = parts.firstOrNull() as? Label
                    NavigationBarItem(
                        selected = index == selected,
                        onClick = {
                            own = index
                            @Suppress("UNCHECKED_CAST")
                            (selection as Binding<Any?>?)?.wrappedValue = page.tag
                        },
                        icon = { label?.let { Image(systemName = it.systemImage).Compose(ComposeContext()) } },
                        label = { (label?.text ?: page.label()).Compose(ComposeContext()) },
                    )
                }
            }
        }
    }
}

/** The container behind frame(...). */
internal class FrameView(
    val target: View, val width: Double?, val height: Double?, val minWidth: Double?, val maxWidth: Double?,
    val minHeight: Double?, val maxHeight: Double?, val alignment: Alignment,
) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val infinite = Double.POSITIVE_INFINITY
        val row = context.row
        val column = context.column
        var size: Modifier = when {
            width != null -> Modifier.width(width.dp)
            maxWidth == infinite && row != null -> with(row) { Modifier.weight(1f) }
            maxWidth == infinite -> Modifier.fillMaxWidth()
            minWidth != null || maxWidth != null -> Modifier.widthIn((minWidth ?: 0.0).dp, (maxWidth ?: infinite).dp)
            else -> Modifier
        }
        size = size.then(when {
            height != null -> Modifier.height(height.dp)
            maxHeight == infinite && column != null -> with(column) { Modifier.weight(1f) }
            maxHeight == infinite -> Modifier.fillMaxHeight()
            minHeight != null || maxHeight != null -> Modifier.heightIn((minHeight ?: 0.0).dp, (maxHeight ?: infinite).dp)
            else -> Modifier
        })
        Box(context.modifier.then(size), alignment.compose) { target.Compose(ComposeContext()) }
    }
}

/** The container behind overlay { } and background { }. */
internal class LayerView(val target: View, val layer: () -> View, val alignment: Alignment, val behind: Boolean) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        Box(context.modifier, alignment.compose) {
            if (behind) Box(Modifier.matchParentSize(), alignment.compose) { layer().Compose(ComposeContext()) }
            target.Compose(ComposeContext())
            if (!behind) Box(Modifier.matchParentSize(), alignment.compose) { layer().Compose(ComposeContext()) }
        }
    }
}

/** Pull to refresh around a list or scroll view. */
internal class RefreshableView(val target: View, val action: suspend () -> Unit) : View {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val scope = rememberCoroutineScope()
        var refreshing by remember { mutableStateOf(false) }
        PullToRefreshBox(refreshing, {
            scope.launch {
                refreshing = true
                try {
                    action()
                } finally {
                    refreshing = false
                }
            }
        }, context.fillRemaining()) { target.Compose(ComposeContext()) }
    }
}

/** A long press shows the menu items. */
internal class ContextMenuView(val target: View, val menuItems: () -> View) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        var open by remember { mutableStateOf(false) }
        Box(context.modifier.pointerInput(Unit) { detectTapGestures(onLongPress = { open = true }) }) {
            target.Compose(ComposeContext())
            DropdownMenu(open, { open = false }) {
                CompositionLocalProvider(LocalEnv provides LocalEnv.current.copy(afterAction = { open = false })) {
                    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { menuItems().Compose(ComposeContext()) }
                }
            }
        }
    }
}
