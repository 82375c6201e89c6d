/*
 * Draws a toolbar action's bundled icon, fitted without cropping into a 36 by 36 square.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.foundation.Bundle
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Edge
import skip.ui.Image

internal class ActionIconContent(val action: FloatingToolbarButtonAction) {
    /**
     * The 12 points of horizontal padding and minus 6 vertical make the laid-out size 60 wide by
     * 24 tall.
     */
    val content: @Composable (ComposeContext) -> ComposeResult = { composectx: ComposeContext ->
        Image(action.iconName, Bundle.module).resizable().aspectRatio(contentMode = ContentMode.fit).frame(width = 36.0, height = 36.0).padding(Edge.Set.horizontal, 12.0).padding(Edge.Set.vertical, -6.0).Compose(composectx)
        ComposeResult.ok
    }
}
