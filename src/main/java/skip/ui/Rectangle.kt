/*
 * Defines a rectangle shape whose path is built directly from the given bounds.
 */
package skip.ui

import skip.lib.CGRect

class Rectangle: Shape {
    override val canOutsetForStroke: Boolean
        get() = true

    override fun path(in_: CGRect): Path {
        return Path(in_)
    }

    companion object: ShapeCompanion {
        /**
         * Builds a new Rectangle on every access.
         */
        val rect: Rectangle
            get() = Rectangle()
    }
}
