/*
 * Draws a named image from the module bundle, made resizable and fitted into a 24 by 24 frame so
 * its aspect ratio is kept, then reports ComposeResult.ok.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.foundation.Bundle
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Image

internal class ChecklistIconContent(private val icon: String) {
    @Composable operator fun invoke(composectx: ComposeContext): ComposeResult {
        Image(icon, Bundle.module)
            .resizable()
            .aspectRatio(contentMode = ContentMode.fit)
            .frame(width = 24.0, height = 24.0)

            .Compose(composectx)

        return ComposeResult.ok
    }
}
