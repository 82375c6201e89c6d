/*
 * Supplies a shape style with no value of its own: it resolves color and brush from the foreground
 * style currently in the shared environment. A single shared instance is exposed through the
 * companion.
 */
package skip.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush

class ForegroundStyle : ShapeStyle {

    // Delegates to whatever foreground style is currently set in the environment
    @Composable
    override fun asColor(opacity: Double, context: ComposeContext): androidx.compose.ui.graphics.Color? {
        return EnvironmentValues.shared._foregroundStyle?.asColor(opacity = opacity, context = context)
    }

    @Composable
    override fun asBrush(opacity: Double, context: ComposeContext): Brush? {
        // The safe call yields null when no foreground style is set, so callers must handle a
        // missing brush.
        return EnvironmentValues.shared._foregroundStyle?.asBrush(opacity = opacity, context = context)
    }

    companion object : ShapeStyleCompanion {
        val foreground: ForegroundStyle
            get() = ForegroundStyle.shared

        internal val shared = ForegroundStyle()
    }
}
