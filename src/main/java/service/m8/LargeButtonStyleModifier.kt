/*
 * Gives a button a 48-point-tall, full-width look with app-tint text, borderless style, a
 * background fill and corners rounded at 10. The View.LargeButtonStyle extension applies the
 * modifier only when a background color is given. The modifier follows MutableStruct rules: its
 * color setter reports each mutation, and scopy makes an independent copy.
 */
package service.m8

import service.m8.uikit.appTint
import skip.lib.Double
import androidx.compose.runtime.Composable
import skip.lib.MutableStruct
import skip.lib.infinity
import skip.ui.ButtonStyle
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.Group
import skip.ui.ComposeResult
import skip.ui.View
import skip.ui.ViewModifier

internal class LargeButtonStyleModifier: ViewModifier, MutableStruct {
    internal var backgroundColor: Color = Color.clear
        set(newValue) {
            // willmutate and didmutate bracket the change, keeping the smutatingcount and supdate
            // bookkeeping in step.
            willmutate()
            field = newValue
            didmutate()
        }

    constructor(backgroundColor: Color) {
        this.backgroundColor = backgroundColor
    }

    /**
     * Background, corner radius and clipping come after both frames, so the fill spans the full
     * width and its corners are cut off.
     */
    override fun body(content: View): View {
        return ComposeBuilder { composectx: ComposeContext ->
            content.foregroundColor(Color.appTint)
                .frame(height = Double(48)).frame(maxWidth = Double.infinity)
                .buttonStyle(ButtonStyle.borderless)
                .background(this.backgroundColor)
                .cornerRadius(10.0)
                .clipped()
                .Compose(composectx)
        }
    }

    /**
     * Copies carry only the background color.
     */
    override fun scopy(): MutableStruct = LargeButtonStyleModifier(this.backgroundColor)

    override var supdate: ((Any) -> Unit)? = null

    override var smutatingcount = 0
}

/**
 * Passing null leaves the view with no size, tint or shape changes.
 */
fun View.LargeButtonStyle(backgroundColor: Color? = null): View {
    return Group {
        ComposeBuilder { composectx: ComposeContext ->
            // Without a background color the view is shown unstyled
            if (backgroundColor != null) {
                this.modifier(LargeButtonStyleModifier(backgroundColor)).Compose(composectx)
            } else {
                this.Compose(composectx)
            }
            ComposeResult.ok
        }
    }
}
