/*
 * Calls the link's destination() on each composition and composes the view it returns.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class NavigationLinkDestinationContent(val link: FloatingToolbarButtonNavigationLink<*>) {
    val content: @Composable (ComposeContext) -> ComposeResult = { composectx: ComposeContext ->
        link.destination().Compose(composectx)
        ComposeResult.ok
    }
}
