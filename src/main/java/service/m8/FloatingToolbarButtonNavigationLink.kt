/*
 * Shows a navigation link whose label is built from this instance and whose destination view
 * ignores safe areas on every edge. Changes to iconName are wrapped in willmutate and didmutate
 * calls, and scopy makes a separate instance through the private copy constructor.
 */
package service.m8

import skip.lib.MutableStruct
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Edge
import skip.ui.NavigationLink
import skip.ui.View

internal class FloatingToolbarButtonNavigationLink<Destination>: View, MutableStruct where Destination: View {
    internal var iconName: String = ""
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal val destination: () -> Destination

    internal constructor(iconName: String, navigationLinkDestination: () -> Destination) {
        this.iconName = iconName
        destination = navigationLinkDestination
    }

    /**
     * The label gets the whole instance, not just iconName; the destination closure runs inside
     * the builder, not in the constructor.
     */
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            NavigationLink(destination = { ->
                ComposeBuilder { composectx: ComposeContext ->
                    destination()
                        .edgesIgnoringSafeArea(Edge.Set.all).Compose(composectx)
                    ComposeResult.ok
                }
            }, label = { ->
                ComposeBuilder { composectx: ComposeContext ->
                    NavigationLinkIconContent(this@FloatingToolbarButtonNavigationLink).content(composectx)
                    ComposeResult.ok
                }
            }).Compose(composectx)
        }
    }

    // Copy constructor backing scopy()
    @Suppress("UNCHECKED_CAST")
    private constructor(copy: MutableStruct) {
        // Only scopy calls this, passing this same type, so the unchecked cast holds there; any
        // other MutableStruct would throw ClassCastException.
        val link = copy as FloatingToolbarButtonNavigationLink<Destination>
        this.iconName = link.iconName
        // The copy shares the same destination closure object.
        this.destination = link.destination
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    override fun scopy(): MutableStruct = FloatingToolbarButtonNavigationLink<Destination>(this as MutableStruct)
}
