// Stand-in for the skip.ui runtime (no registry serves it): colours, fonts, shapes, edges,
// alignments and the small value types the modifiers take, over Compose. Only the members the
// app calls.
package skip.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import skip.lib.CGRect
import skip.lib.CGSize
import androidx.compose.ui.graphics.Color as ComposeColor

/** Something that paints: a colour, or the foreground style. */
interface ShapeStyle {
    @Composable
    fun asColor(opacity: Double, context: ComposeContext): ComposeColor? = null

    @Composable
    fun asBrush(opacity: Double, context: ComposeContext): Brush? = asColor(opacity, context)?.let { SolidColor(it) }
}

interface ShapeStyleCompanion

@Composable
internal fun ShapeStyle.colorOrClear(context: ComposeContext): ComposeColor = asColor(1.0, context) ?: ComposeColor.Transparent

/** A colour; as a view it fills the space it is offered. */
class Color internal constructor(private val resolve: @Composable () -> ComposeColor) : View, ShapeStyle {
    constructor(red: Double, green: Double, blue: Double, opacity: Double = 1.0) :
        this(fixed(ComposeColor(red.toFloat(), green.toFloat(), blue.toFloat(), opacity.toFloat())))

    fun opacity(opacity: Double): Color = Color { resolve().let { it.copy(alpha = it.alpha * opacity.toFloat()) } }

    @Composable
    override fun asColor(opacity: Double, context: ComposeContext): ComposeColor = resolve().let { it.copy(alpha = it.alpha * opacity.toFloat()) }

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        Box(context.modifier.fillMaxSize().background(resolve()))
    }

    companion object {
        private fun fixed(color: ComposeColor): @Composable () -> ComposeColor = { color }
        private fun rgb(rgb: Long) = Color(fixed(ComposeColor(0xFF000000 or rgb)))

        val white = Color(fixed(ComposeColor.White))
        val black = Color(fixed(ComposeColor.Black))
        val clear = Color(fixed(ComposeColor.Transparent))
        /**
         * These system colours have one fixed value for every theme, whereas SwiftUI's system
         * colours adapt to light and dark appearance.
         */
        val gray = rgb(0x8E8E93)
        val red = rgb(0xFF3B30)
        val green = rgb(0x34C759)
        val blue = rgb(0x007AFF)
        val yellow = rgb(0xFFCC00)
        val orange = rgb(0xFF9500)
        val mint = rgb(0x00C7BE)
        val primary = Color { MaterialTheme.colorScheme.onSurface }
        val secondary = Color { MaterialTheme.colorScheme.onSurfaceVariant }
        val accentColor = Color { MaterialTheme.colorScheme.primary }
    }
}

class Font internal constructor(internal val size: Double, internal val weight: Weight? = null, internal val design: Design? = null) {
    /**
     * Only four weights exist here, while SwiftUI's Font.Weight also has ultraLight, thin, light,
     * heavy and black.
     */
    enum class Weight(internal val value: Int) { regular(400), medium(500), semibold(600), bold(700) }
    enum class Design { default, monospaced }

    companion object {
        val largeTitle = Font(34.0)
        val title = Font(28.0)
        val title2 = Font(22.0)
        val title3 = Font(20.0)
        val headline = Font(17.0, Weight.semibold)
        val subheadline = Font(15.0)
        val body = Font(17.0)
        val callout = Font(16.0)
        val footnote = Font(13.0)
        val caption = Font(12.0)
        val caption2 = Font(11.0)

        fun system(size: Double, weight: Weight? = null, design: Design? = null) = Font(size, weight, design)
    }
}

/** An outline; as a view it fills its space with the foreground colour. */
interface Shape : View {
    val canOutsetForStroke: Boolean get() = false

    /**
     * A shape without an override yields its bounding rectangle, while in SwiftUI path(in:) has no
     * default and every Shape must supply it.
     */
    fun path(in_: CGRect): Path = Path(in_)

    fun fill(style: ShapeStyle): View = ShapeView(this, style, null)

    fun stroke(style: ShapeStyle, lineWidth: Double = 1.0): View = ShapeView(this, style, lineWidth)

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        ShapeView(this, null, null).ComposeContent(context)
    }
}

interface ShapeCompanion

class Path(internal val rect: CGRect = CGRect()) {
    internal var ellipse: CGRect? = null

    /**
     * A second call replaces the first ellipse instead of adding a subpath as SwiftUI's Path does.
     */
    fun addEllipse(in_: CGRect) { ellipse = in_ }
}

class Circle : Shape {
    companion object : ShapeCompanion
}

class RoundedRectangle(val cornerRadius: Double) : Shape {
    companion object : ShapeCompanion
}

internal val Shape.composeShape: androidx.compose.ui.graphics.Shape
    get() = when (this) {
        is Circle -> CircleShape
        is RoundedRectangle -> RoundedCornerShape(cornerRadius.dp)
        // Other shapes (the app's Ellipse and Rectangle) are drawn from their path.
        else -> GenericShape { size, _ ->
            val path = path(CGRect(0.0, 0.0, size.width.toDouble(), size.height.toDouble()))
            val r = path.ellipse ?: path.rect
            val rect = androidx.compose.ui.geometry.Rect(r.origin.x.toFloat(), r.origin.y.toFloat(), (r.origin.x + r.width).toFloat(), (r.origin.y + r.height).toFloat())
            if (path.ellipse != null) addOval(rect) else addRect(rect)
        }
    }

internal class ShapeView(val shape: Shape, val style: ShapeStyle?, val lineWidth: Double?) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val color = style?.asColor(1.0, context) ?: LocalEnv.current.foreground?.asColor(1.0, context) ?: LocalContentColor.current
        val outline = shape.composeShape
        val size = if (shape is Circle) Modifier.aspectRatio(1f) else Modifier.fillMaxSize()
        // Compose's border keeps the line inside the outline, while SwiftUI's stroke is centred on
        // the path.
        val paint = if (lineWidth != null) Modifier.border(lineWidth.dp, color, outline) else Modifier.background(color, outline)
        Box(context.modifier.fillMaxSize(), contentAlignment = androidx.compose.ui.Alignment.Center) { Box(size.then(paint)) }
    }
}

class Edge {
    class Set(val rawValue: Int) {
        fun contains(element: Set): Boolean = rawValue and element.rawValue == element.rawValue

        companion object {
            val top = Set(1)
            val leading = Set(2)
            val bottom = Set(4)
            val trailing = Set(8)
            val horizontal = Set(10)
            val vertical = Set(5)
            val all = Set(15)

            fun of(vararg sets: Set): Set = Set(sets.fold(0) { bits, set -> bits or set.rawValue })
        }
    }
}

class EdgeInsets(val top: Double = 0.0, val leading: Double = 0.0, val bottom: Double = 0.0, val trailing: Double = 0.0) {
    internal constructor(edges: Edge.Set, length: Double) : this(
        if (edges.contains(Edge.Set.top)) length else 0.0, if (edges.contains(Edge.Set.leading)) length else 0.0,
        if (edges.contains(Edge.Set.bottom)) length else 0.0, if (edges.contains(Edge.Set.trailing)) length else 0.0,
    )
}

class Alignment internal constructor(internal val horizontal: Float, internal val vertical: Float) {
    internal val compose get() = BiasAlignment(horizontal, vertical)

    companion object {
        val center = Alignment(0f, 0f)
        val leading = Alignment(-1f, 0f)
        val trailing = Alignment(1f, 0f)
        val top = Alignment(0f, -1f)
        val bottom = Alignment(0f, 1f)
        val topLeading = Alignment(-1f, -1f)
        val topTrailing = Alignment(1f, -1f)
        val bottomLeading = Alignment(-1f, 1f)
        val bottomTrailing = Alignment(1f, 1f)
    }
}

class HorizontalAlignment internal constructor(internal val bias: Float) {
    internal val compose get() = BiasAlignment.Horizontal(bias)

    companion object {
        val leading = HorizontalAlignment(-1f)
        val center = HorizontalAlignment(0f)
        val trailing = HorizontalAlignment(1f)
    }
}

class VerticalAlignment internal constructor(internal val bias: Float) {
    internal val compose get() = BiasAlignment.Vertical(bias)

    companion object {
        val top = VerticalAlignment(-1f)
        val center = VerticalAlignment(0f)
        val bottom = VerticalAlignment(1f)
    }
}

enum class TextAlignment { leading, center, trailing }

enum class ContentMode { fit, fill }

enum class Visibility { automatic, visible, hidden }

class ListStyle private constructor() {
    companion object {
        val plain = ListStyle()
    }
}

class ButtonStyle private constructor() {
    companion object {
        val borderless = ButtonStyle()
        val plain = ButtonStyle()
    }
}

class Axis {
    class Set(val rawValue: Int) {
        companion object {
            val horizontal = Set(1)
            val vertical = Set(2)
        }
    }
}

class Angle(val degrees: Double) {
    companion object {
        fun degrees(degrees: Double) = Angle(degrees)
    }
}

class Animation private constructor() {
    fun repeatForever(autoreverses: Boolean = true): Animation = this

    companion object {
        /**
         * Duration and bounce are ignored, and repeatForever returns the same animation, while
         * SwiftUI builds animations from these parameters.
         */
        fun spring(duration: Double = 0.5, bounce: Double = 0.0): Animation = Animation()
        fun easeInOut(duration: Double): Animation = Animation()
    }
}

class PresentationDetent private constructor() {
    companion object {
        /**
         * The height is dropped, while in SwiftUI this detent fixes the sheet's height.
         */
        fun height(height: Double) = PresentationDetent()
    }
}

class NavigationBarItem {
    enum class TitleDisplayMode { automatic, inline, large }
}

interface Gesture

class DragGesture : Gesture {
    /**
     * Only a translation in dp is reported, and only on end, while SwiftUI's gesture also offers
     * onChanged and location values.
     */
    class Value(val translation: CGSize)

    private var onEnded: ((Value) -> Unit)? = null

    fun onEnded(action: (Value) -> Unit): Gesture = apply { onEnded = action }

    internal fun modifier(): Modifier = Modifier.pointerInput(this) {
        var total = Offset.Zero
        detectDragGestures(
            onDragStart = { total = Offset.Zero },
            onDragEnd = { onEnded?.invoke(Value(CGSize(total.x / density.toDouble(), total.y / density.toDouble()))) },
        ) { _, drag -> total += drag }
    }
}
