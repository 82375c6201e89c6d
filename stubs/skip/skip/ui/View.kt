// Stand-in for the skip.ui runtime (no registry serves it): the view protocol over Jetpack
// Compose. A View composes itself with Compose(context); modifiers wrap it in another View.
// Only the members the app calls.
package skip.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.offset
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

/** What a composable body returns. */
class ComposeResult private constructor() {
    companion object {
        val ok = ComposeResult()
    }
}

/** The companions' `$stable` int read by compiler-output callers. */
interface StableCompanion {
    val `$stable`: Int get() = 0
}

/** Where a view composes: the Compose modifier it must apply, and its container's scope. */
class ComposeContext internal constructor(
    val modifier: Modifier,
    internal val column: ColumnScope? = null,
    internal val row: RowScope? = null,
    internal val collector: MutableList<View>? = null,
    internal val listRow: Boolean = false,
    internal val fillRow: Boolean = false,
) {
    constructor() : this(Modifier)

    /** A context for content inside a container, with [modifier] on its root. */
    fun content(modifier: Modifier = Modifier): ComposeContext = ComposeContext(modifier)

    internal fun then(modifier: Modifier) = ComposeContext(this.modifier.then(modifier), column, row, collector, listRow, fillRow)

    /** Saves any State instance by keeping it in memory under a saveable key. */
    @Suppress("UNCHECKED_CAST")
    val stateSaver: Saver<Any?, Any> get() = StateSaver as Saver<Any?, Any>

    private object StateSaver : Saver<Any?, Long> {
        private val values = HashMap<Long, Any?>()
        private val keys = java.util.IdentityHashMap<Any?, Long>()

        override fun androidx.compose.runtime.saveable.SaverScope.save(value: Any?): Long = synchronized(this) {
            keys.getOrPut(value) { (keys.size + 1L).also { values[it] = value } }
        }

        override fun restore(value: Long): Any? = synchronized(this) { values[value] }
    }
}

/** A piece of user interface: composes its body(), or overrides ComposeContent. */
interface View {
    fun body(): View = EmptyView()

    @Composable
    fun ComposeContent(context: ComposeContext) {
        body().Compose(context)
    }

    @Composable
    fun Compose(context: ComposeContext): ComposeResult {
        // Builders, ForEach and Group only pass their children on; a list makes each other view a row.
        val collector = context.collector
        val transparent = this is ComposeBuilder || this is ForEach<*> || this is Group
        if (collector != null && !transparent) {
            collector.add(this)
        } else if (context.listRow && !transparent && this !is Section) {
            ListRow(this)
        } else {
            ComposeContent(context)
        }
        return ComposeResult.ok
    }

    /** The compiler-output form: composes with an explicit composer. */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("ComposeExplicit")
    fun Compose(context: ComposeContext, composer: Composer, changed: Int): ComposeResult =
        invokeComposable(composer) { Compose(context) }

    // Layout
    fun padding(edges: Edge.Set = Edge.Set.all, length: Double? = null): View = padding(EdgeInsets(edges, length ?: 16.0))
    fun padding(length: Double): View = padding(Edge.Set.all, length)
    fun padding(insets: EdgeInsets): View = modified {
        if (insets.leading >= 0 && insets.top >= 0 && insets.trailing >= 0 && insets.bottom >= 0) Modifier.padding(insets.leading.dp, insets.top.dp, insets.trailing.dp, insets.bottom.dp)
        // A negative inset lets the view reach past its slot, as SwiftUI does; Compose's padding refuses one.
        else Modifier.layout { measurable, constraints ->
            val l = insets.leading.dp.roundToPx(); val t = insets.top.dp.roundToPx()
            val h = l + insets.trailing.dp.roundToPx(); val v = t + insets.bottom.dp.roundToPx()
            val placeable = measurable.measure(constraints.offset(-h, -v))
            layout(constraints.constrainWidth((placeable.width + h).coerceAtLeast(0)), constraints.constrainHeight((placeable.height + v).coerceAtLeast(0))) { placeable.place(l, t) }
        }
    }
    /**
     * idealWidth and idealHeight are dropped here and never reach FrameView, unlike SwiftUI, which
     * uses them as the size the view takes when its parent leaves it room.
     */
    fun frame(width: Double? = null, height: Double? = null, minWidth: Double? = null, idealWidth: Double? = null, maxWidth: Double? = null, minHeight: Double? = null, idealHeight: Double? = null, maxHeight: Double? = null, alignment: Alignment = Alignment.center): View =
        FrameView(this, width, height, minWidth, maxWidth, minHeight, maxHeight, alignment)
    fun offset(size: skip.lib.CGSize): View = offset(size.width, size.height)
    fun offset(x: Double = 0.0, y: Double = 0.0): View = modified { Modifier.offset(x.dp, y.dp) }
    /**
     * This returns the view unchanged in this stub, unlike SwiftUI, which lets the view extend
     * into the given safe-area edges.
     */
    fun edgesIgnoringSafeArea(edges: Edge.Set): View = this
    /**
     * This returns the view unchanged in this stub, unlike SwiftUI, which lets the view extend
     * into the given safe-area edges.
     */
    fun ignoresSafeArea(edges: Edge.Set = Edge.Set.all): View = this
    fun overlay(alignment: Alignment = Alignment.center, content: () -> View): View = LayerView(this, content, alignment, false)
    fun background(alignment: Alignment = Alignment.center, content: () -> View): View = LayerView(this, content, alignment, true)

    // Drawing
    fun background(style: ShapeStyle): View = modifiedComposable { ctx -> Modifier.background(style.colorOrClear(ctx)) }
    fun backgroundStyle(style: ShapeStyle): View = this
    fun foregroundColor(color: Color?): View = environment { it.copy(foreground = color) }
    fun foregroundStyle(style: ShapeStyle): View = environment { it.copy(foreground = style) }
    fun tint(color: Color?): View = environment { it.copy(tint = color) }
    fun cornerRadius(radius: Double): View = modified { Modifier.clip(androidx.compose.foundation.shape.RoundedCornerShape(radius.dp)) }
    fun border(style: ShapeStyle, width: Double = 1.0): View = modifiedComposable { ctx -> Modifier.border(width.dp, style.colorOrClear(ctx)) }
    /**
     * Only radius is used, as the shadow's elevation. color, x and y are ignored, unlike SwiftUI,
     * which draws the shadow in that color, offset by x and y.
     */
    fun shadow(color: Color = Color.black.opacity(0.33), radius: Double, x: Double = 0.0, y: Double = 0.0): View =
        modified { Modifier.shadow(radius.dp) }
    fun clipShape(shape: Shape): View = modified { Modifier.clip(shape.composeShape) }
    fun clipped(): View = modified { Modifier.clipToBounds() }
    fun contentShape(shape: Shape): View = this
    fun scaleEffect(x: Double = 1.0, y: Double = 1.0): View = modified { Modifier.scale(x.toFloat(), y.toFloat()) }
    fun rotationEffect(angle: Angle): View = modified { Modifier.rotate(angle.degrees.toFloat()) }
    /**
     * The view is returned unchanged, so changes to value are not animated, unlike SwiftUI.
     */
    fun animation(animation: Animation?, value: Any?): View = this
    /**
     * ratio is ignored and only contentMode is set in the environment, unlike SwiftUI, which also
     * holds the view to that width-to-height ratio.
     */
    fun aspectRatio(ratio: Double? = null, contentMode: ContentMode): View = environment { it.copy(contentMode = contentMode) }
    fun scaledToFit(): View = aspectRatio(contentMode = ContentMode.fit)
    fun scaledToFill(): View = aspectRatio(contentMode = ContentMode.fill)

    // Text
    fun font(font: Font?): View = environment { it.copy(font = font) }
    fun fontWeight(weight: Font.Weight?): View = environment { it.copy(weight = weight) }
    fun bold(isActive: Boolean = true): View = environment { it.copy(bold = isActive) }
    fun strikethrough(isActive: Boolean = true, color: Color? = null): View = environment { it.copy(strikethrough = isActive) }
    fun monospaced(isActive: Boolean = true): View = environment { it.copy(monospaced = isActive) }
    fun lineLimit(number: Int?): View = environment { it.copy(lineLimit = number) }
    fun multilineTextAlignment(alignment: TextAlignment): View = environment { it.copy(textAlignment = alignment) }

    // Controls and lists
    fun disabled(disabled: Boolean): View = environment { it.copy(disabled = it.disabled || disabled) }
    fun buttonStyle(style: ButtonStyle): View = this
    fun listStyle(style: ListStyle): View = this
    fun listRowSeparator(visibility: Visibility): View = this
    fun environmentObject(`object`: Any): View = environment { it.copy(objects = it.objects + `object`) }
    fun modifier(modifier: ViewModifier): View = modifier.body(this)

    // Events
    fun onAppear(perform: (() -> Unit)? = null): View = ModifiedView(this) { ctx, content ->
        androidx.compose.runtime.LaunchedEffect(Unit) { perform?.invoke() }
        content(ctx)
    }
    fun onDisappear(perform: (() -> Unit)? = null): View = ModifiedView(this) { ctx, content ->
        val action = androidx.compose.runtime.rememberUpdatedState(perform)
        androidx.compose.runtime.DisposableEffect(Unit) { onDispose { action.value?.invoke() } }
        content(ctx)
    }
    /**
     * priority is ignored here, unlike SwiftUI, which starts the task at that priority.
     */
    fun task(priority: skip.lib.TaskPriority? = null, action: suspend () -> Unit): View = ModifiedView(this) { ctx, content ->
        androidx.compose.runtime.LaunchedEffect(Unit) { action() }
        content(ctx)
    }
    /**
     * initial is ignored, so the action never runs on first composition, unlike SwiftUI, which
     * calls it once on appear when initial is true. Here the action runs only after the value
     * differs from the one last seen.
     */
    fun <V> onChange(of: V, initial: Boolean = false, action: (V, V) -> Unit): View = ModifiedView(this) { ctx, content ->
        val last = androidx.compose.runtime.remember { arrayOf<Any?>(of) }
        androidx.compose.runtime.SideEffect {
            @Suppress("UNCHECKED_CAST") val old = last[0] as V
            if (old != of) {
                last[0] = of
                action(old, of)
            }
        }
        content(ctx)
    }
    fun <V> onChange(of: V, initial: Boolean = false, action: () -> Unit): View = onChange(of, initial) { _: V, _: V -> action() }
    /**
     * count is ignored, so a single tap fires perform even when count is 2, unlike SwiftUI, which
     * waits for that many taps.
     */
    fun onTapGesture(count: Int = 1, perform: () -> Unit): View = modified { Modifier.clickable(onClick = perform) }
    // Generic, so that a lambda without parameters picks the form above.
    fun <R> onTapGesture(count: Int = 1, coordinateSpace: Any? = null, perform: (skip.lib.CGPoint) -> R): View =
        onTapGesture(count) { perform(skip.lib.CGPoint()); Unit }
    fun gesture(gesture: Gesture): View = modified { (gesture as DragGesture).modifier() }
    fun refreshable(action: suspend () -> Unit): View = RefreshableView(this, action)
    fun contextMenu(menuItems: () -> View): View = ContextMenuView(this, menuItems)

    // Navigation and presentation (Navigation.kt)
    fun navigationTitle(title: LocalizedStringKey): View = navigationTitle(title.value)
    fun navigationTitle(title: Text): View = navigationTitle(title.string)
    fun navigationTitle(title: String): View = ModifiedView(this) { ctx, content ->
        val bar = LocalEnv.current.bar
        androidx.compose.runtime.SideEffect { bar?.title?.value = title }
        content(ctx)
    }
    fun navigationBarBackButtonHidden(hidesBackButton: Boolean = true): View = ModifiedView(this) { ctx, content ->
        val bar = LocalEnv.current.bar
        androidx.compose.runtime.SideEffect { bar?.backHidden?.value = hidesBackButton }
        content(ctx)
    }
    fun navigationBarTitleDisplayMode(displayMode: NavigationBarItem.TitleDisplayMode): View = this
    fun toolbar(content: () -> View): View = ToolbarView(this, content)
    fun <D : Any> navigationDestination(for_: kotlin.reflect.KClass<D>, destination: (D) -> View): View = ModifiedView(this) { ctx, content ->
        @Suppress("UNCHECKED_CAST")
        LocalEnv.current.navigator?.destinations?.put(for_, destination as (Any) -> View)
        content(ctx)
    }
    fun navigationDestination(isPresented: Binding<Boolean>, destination: () -> View): View = PushedView(this, isPresented, destination)
    fun sheet(isPresented: Binding<Boolean>, onDismiss: (() -> Unit)? = null, content: () -> View): View =
        PresentingView(this, { isPresented.wrappedValue }, { isPresented.wrappedValue = false; onDismiss?.invoke() }, content = content)
    fun <Item : Any> sheet(item: Binding<Item?>, onDismiss: (() -> Unit)? = null, content: (Item) -> View): View =
        PresentingView(this, { item.wrappedValue != null }, { item.wrappedValue = null; onDismiss?.invoke() }) { item.wrappedValue?.let(content) ?: EmptyView() }
    /**
     * This is shown as an ordinary sheet here, unlike SwiftUI, which covers the whole screen.
     */
    fun fullScreenCover(isPresented: Binding<Boolean>, onDismiss: (() -> Unit)? = null, content: () -> View): View = sheet(isPresented, onDismiss, content)
    fun presentationDetents(detents: kotlin.collections.Set<PresentationDetent>): View = this
    fun confirmationDialog(titleKey: LocalizedStringKey, isPresented: Binding<Boolean>, titleVisibility: Visibility = Visibility.automatic, message: (() -> View)? = null, actions: () -> View): View =
        PresentingView(this, { isPresented.wrappedValue }, { isPresented.wrappedValue = false }, dialogTitle = titleKey.value, message = message, content = actions)
    fun tabItem(label: () -> View): View = ModifiedView(this, role = TabLabel(label)) { ctx, content -> content(ctx) }
    fun tag(tag: Any?): View = ModifiedView(this, role = Tag(tag)) { ctx, content -> content(ctx) }
}

/** Composes a composable with an explicit composer, from compiler-output code. */
@Suppress("UNCHECKED_CAST")
internal fun <R> invokeComposable(composer: Composer, block: @Composable () -> R): R =
    (block as (Composer, Int) -> R).invoke(composer, 1)

/** A view over a composable lambda; also takes compiler-output (ComposeContext, Composer, Int) objects. */
class ComposeBuilder(private val view: @Composable (ComposeContext) -> ComposeResult) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        view(context)
    }

    companion object : StableCompanion
}

@Suppress("UNCHECKED_CAST")
fun ComposeBuilder(view: (ComposeContext, Composer, Int) -> ComposeResult): ComposeBuilder =
    ComposeBuilder(view as @Composable (ComposeContext) -> ComposeResult)

/** The same, for compiler-output objects typed with the JVM function interface. */
@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "UNCHECKED_CAST")
@JvmName("ComposeBuilderOfJvmFunction")
fun ComposeBuilder(view: kotlin.jvm.functions.Function3<ComposeContext, Composer, Int, ComposeResult>): ComposeBuilder =
    ComposeBuilder(view as @Composable (ComposeContext) -> ComposeResult)

@Composable
inline fun <R> linvokeComposable(block: @Composable () -> R): R = block()

@JvmName("linvokeComposableExplicit")
fun <R> linvokeComposable(block: (Composer, Int) -> R, composer: Composer, changed: Int): R = block(composer, changed)

class EmptyView : View {
    @Composable
    override fun Compose(context: ComposeContext): ComposeResult = ComposeResult.ok

    companion object : StableCompanion
}

/** Changes a view the way a SwiftUI modifier does. */
interface ViewModifier {
    fun body(content: View): View
}

internal class Tag(val value: Any?)
internal class TabLabel(val label: () -> View)

/** A modifier: [body] composes around the target, given the target's composable. */
internal class ModifiedView(
    val target: View,
    val role: Any? = null,
    val body: @Composable (ComposeContext, @Composable (ComposeContext) -> Unit) -> Unit,
) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        body(context) { target.Compose(it) }
    }
}

internal fun View.modified(modifier: () -> Modifier): View = ModifiedView(this) { ctx, content -> content(ctx.then(modifier())) }

internal fun View.modifiedComposable(modifier: @Composable (ComposeContext) -> Modifier): View =
    ModifiedView(this) { ctx, content -> content(ctx.then(modifier(ctx))) }

internal fun View.environment(transform: (Env) -> Env): View = ModifiedView(this) { ctx, content ->
    androidx.compose.runtime.CompositionLocalProvider(LocalEnv provides transform(LocalEnv.current)) { content(ctx) }
}
