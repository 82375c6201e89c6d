/*
 * Composes an InboxFloatingToolBar bound to the InboxContentView's view model and always reports
 * success.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class FloatingToolBarContent(private val contentView: InboxContentView) {
    @Composable fun Compose(composectx: ComposeContext): ComposeResult {
        InboxFloatingToolBar(contentView.viewModel).Compose(composectx)
        return ComposeResult.ok
    }
}
