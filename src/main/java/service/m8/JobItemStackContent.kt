/*
 * Hosts the card for a single job inside its own NavigationStack, delegating the card itself to
 * JobItemCardContent so the card gets a separate navigation context.
 */
package service.m8

import androidx.compose.runtime.Composable

import service.m8.data.Job

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.NavigationStack

internal class JobItemStackContent(private val item: Job) {
    @Composable fun Compose(composectx: ComposeContext): ComposeResult {
        NavigationStack {
            ComposeBuilder { composectx -> JobItemCardContent(item).Compose(composectx) }
        }.Compose(composectx)
        return ComposeResult.ok
    }
}
