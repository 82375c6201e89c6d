/*
 * Builds an ellipse shape whose path is the ellipse fitted to the given rectangle.
 */
package skip.ui

import skip.lib.CGRect

/// An ellipse shape.
class Ellipse: Shape {
    override val canOutsetForStroke: Boolean
        get() {
            return true
        }

    override fun path(`in`: CGRect): Path {
        val path = Path()
        path.addEllipse(`in`)
        return path
    }

    companion object: ShapeCompanion {
        val ellipse: Ellipse
            get() {
                // Each access creates a new Ellipse rather than returning a shared instance.
                return Ellipse()
            }
    }
}
