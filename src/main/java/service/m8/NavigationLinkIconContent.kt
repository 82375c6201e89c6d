/*
 * Uses the same icon layout as ActionIconContent, but takes the name from a navigation link. The
 * bundled image is fitted into a 36 by 36 square, with 12 points of padding on either side.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.foundation.Bundle
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Edge
import skip.ui.Image

internal class NavigationLinkIconContent(val link: FloatingToolbarButtonNavigationLink<*>) {
    val content: @Composable (ComposeContext) -> ComposeResult = { composectx: ComposeContext ->
        Image(link.iconName, Bundle.module).resizable().aspectRatio(contentMode = ContentMode.fit).frame(width = 36.0, height = 36.0).padding(Edge.Set.horizontal, 12.0).padding(Edge.Set.vertical, -6.0).Compose(composectx)
        ComposeResult.ok
    }
}
