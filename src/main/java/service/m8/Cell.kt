/*
 * Builds a row with a mint, title-sized system image followed by a text label, as a value-style
 * view. Each property write is wrapped in mutation notifications, and scopy rebuilds a cell from
 * the two strings.
 */
package service.m8

import skip.lib.MutableStruct
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Font
import skip.ui.HStack
import skip.ui.Image
import skip.ui.Text
import skip.ui.View

internal class Cell: View, MutableStruct {
    internal var imageName: String = ""
        set(newValue) {
            // Every assignment, including those made by the constructor, runs between willmutate
            // and didmutate.
            willmutate()
            field = newValue
            didmutate()
        }
    internal var label: String = ""
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    constructor(imageName: String, label: String) {
        this.imageName = imageName
        this.label = label
    }
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            HStack { ->
                ComposeBuilder { composectx: ComposeContext ->
                    Image(systemName = imageName)
                        .font(Font.title)
                        .foregroundStyle(Color.mint).Compose(composectx)
                    Text(label).Compose(composectx)
                    ComposeResult.ok
                }
            }.Compose(composectx)
        }
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    /**
     * The copy carries only imageName and label, while supdate and smutatingcount start at their
     * defaults.
     */
    override fun scopy(): MutableStruct = Cell(imageName, label)
}
