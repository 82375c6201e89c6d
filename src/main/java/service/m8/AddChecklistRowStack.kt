/*
 * Draws a horizontal "New Item" row: a plus icon, then a localized label in the secondary color,
 * then a spacer.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.foundation.Bundle
import skip.lib.Double
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Edge
import skip.ui.HStack
import skip.ui.Image
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.Text

internal val AddChecklistRowStack: @Composable (ComposeContext) -> ComposeResult = { context: ComposeContext ->
    HStack {
        ComposeBuilder { c: ComposeContext ->
            Image("stepper_plus", bundle = Bundle.module)
                .resizable()
                .aspectRatio(contentMode = ContentMode.fit)
                .frame(width = 24.0, height = 24.0)
                .padding(Edge.Set.horizontal, Double(4))
                .Compose(c)
            Text(LocalizedStringKey("New Item"))
                .foregroundColor(Color.secondary)
                .Compose(c)
            // The spacer takes the leftover width, so the icon and label stay at the leading edge.
            Spacer()
                .Compose(c)
            ComposeResult.ok
        }
    }.Compose(context)
    ComposeResult.ok
}
