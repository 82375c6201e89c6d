/*
 * A view modifier that styles content as a filled button: white text, 48 points high and the full
 * available width, with a chosen background and rounded corners.
 */
package service.m8

import skip.lib.Double
import skip.lib.MutableStruct
import skip.lib.infinity
import skip.ui.ButtonStyle
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.View
import skip.ui.ViewModifier

class ButtonStyleModifier: ViewModifier, MutableStruct {
    internal var backgroundColor: Color = Color.clear
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    constructor(backgroundColor: Color) {
        this.backgroundColor = backgroundColor
    }

    override fun body(content: View): View {
        return ComposeBuilder { composectx: ComposeContext ->
            content
                .foregroundColor(Color.white)
                .frame(height = Double(48))
                .frame(maxWidth = Double.infinity)
                .background(backgroundColor)
                .cornerRadius(10.0)
                .buttonStyle(ButtonStyle.borderless)
                .Compose(composectx)
        }
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    /**
     * A copy gets the same background color as a new instance.
     */
    override fun scopy(): MutableStruct = ButtonStyleModifier(backgroundColor)
}
