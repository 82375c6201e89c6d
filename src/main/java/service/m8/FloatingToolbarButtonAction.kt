/*
 * Draws a tappable button that runs a stored closure on each tap and takes its label from
 * ActionIconContent, built from this instance. It also keeps the MutableStruct contract: every
 * write to iconName goes through willmutate and didmutate, and scopy uses the private copy
 * constructor to make a new instance with the same iconName and the same action reference.
 */
package service.m8

import skip.lib.MutableStruct
import skip.ui.Button
import skip.ui.Circle
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Font
import skip.ui.Image
import skip.ui.View
import skip.ui.ZStack

/**
 * Configuration struct for a floating toolbar button with a custom action, detailing the icon name and action to perform when tapped.
 */
class FloatingToolbarButtonAction: View, MutableStruct {
    internal var iconName: String = ""
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal val action: () -> Unit

    /**
     * iconName is set through its custom setter, so willmutate and didmutate also run during
     * construction.
     */
    constructor(iconName: String, buttonAction: () -> Unit) {
        this.iconName = iconName
        this.action = buttonAction
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            Button(
                {
                    // The closure runs once for each tap, synchronously, inside the button's
                    // handler.
                    action.invoke()
                }
            ) {
                // The label content receives this whole instance, not only iconName.
                ComposeBuilder { composectx: ComposeContext -> ActionIconContent(this@FloatingToolbarButtonAction).content(composectx) }
            }.Compose(composectx)
        }
    }

    /** The icon as a symbol over a circle: the label before ActionIconContent (36 by 36, as the link icons). */
    @Suppress("unused")
    private fun circleLabel(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            run {
                ComposeBuilder { composectx: ComposeContext ->
                    ZStack(content = ComposeBuilder { composectx: ComposeContext ->
                        Circle()
                            .fill(Color(red = 0.0, green = 0.0, blue = 0.0, opacity = 0.25))
                            .Compose(composectx)
                        Image(systemName = iconName)
                            .foregroundStyle(Color.white)
                            .font(Font.system(size = 12.0))
                            .offset(x = 0.0, y = -1.0)
                            .scaleEffect(x = 0.7, y = 0.7)
                            .Compose(composectx)
                        ComposeResult.ok
                    }).Compose(composectx)
                    ComposeResult.ok
                }
            }.Compose(composectx)
        }
    }

    @Suppress("NAME_SHADOWING")
    private constructor(copy: MutableStruct) {
        // The cast throws ClassCastException for any other MutableStruct type, but scopy only ever
        // passes this.
        val copy = copy as FloatingToolbarButtonAction
        this.iconName = copy.iconName
        this.action = copy.action
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    /**
     * The copy is a separate instance, but it refers to the same action closure as the original.
     */
    override fun scopy(): MutableStruct = FloatingToolbarButtonAction(this as MutableStruct)
}
