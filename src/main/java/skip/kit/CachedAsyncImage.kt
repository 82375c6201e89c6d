/*
 * Declares a generic view whose body wraps a ComposeBuilder that composes only an EmptyView into
 * whatever context it receives.
 */
package skip.kit

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.EmptyView
import skip.ui.View

class CachedAsyncImage<Content : View>: View {
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            EmptyView().Compose(composectx)
        }
    }

    companion object {
    }
}
