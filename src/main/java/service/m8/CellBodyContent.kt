/*
 * Draws a cell's contents: its image from the module bundle, fitted in a 26 by 26 frame with 6
 * points of horizontal padding, then its label in the primary color.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.foundation.Bundle
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Edge
import skip.ui.Image
import skip.ui.Text

internal fun CellBodyContent(cell: Cell): @Composable (ComposeContext) -> ComposeResult = { c: ComposeContext ->
    Image(cell.imageName, bundle = Bundle.module)
        .resizable()
        .aspectRatio(contentMode = ContentMode.fit)
        .frame(width = 26.0, height = 26.0)
        .padding(Edge.Set.horizontal, 6.0)
        .Compose(c)
    Text(cell.label)
        .foregroundColor(Color.primary)
        .Compose(c)
    ComposeResult.ok
}
