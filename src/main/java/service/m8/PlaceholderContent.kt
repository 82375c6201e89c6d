/*
 * Draws nothing and reports success; AsyncImageContent uses it as its placeholder.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal object PlaceholderContent {
    val content: @Composable (ComposeContext) -> ComposeResult = { composectx: ComposeContext ->
        ComposeResult.ok
    }
}
