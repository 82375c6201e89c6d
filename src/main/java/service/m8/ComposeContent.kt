package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.ComposeResult

/**
 * A piece of a view's body, composed in place by ComposeBuilder.
 */
interface ComposeContent {
    /**
     * Composable, so an implementation can call other composables when ComposeBuilder invokes it.
     */
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult
}

/**
 * A view that composes [content].
 */
fun ComposeBuilder(content: ComposeContent): skip.ui.ComposeBuilder = skip.ui.ComposeBuilder { content(it) }
