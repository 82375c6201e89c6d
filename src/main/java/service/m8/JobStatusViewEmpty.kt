/*
 * Returns ComposeResult.ok without composing anything, so a caller can place it wherever a status
 * view is expected.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.ComposeResult

// Renders no content
@Composable
internal fun JobStatusViewEmpty(composectx: ComposeContext): ComposeResult {
    return ComposeResult.ok
}
