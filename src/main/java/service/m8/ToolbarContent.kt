/*
 * Places the Cancel button in the top bar's leading slot and passes it the same inbox content
 * view, so tapping it calls dismiss on that view.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ToolbarItem
import skip.ui.ToolbarItemPlacement

internal class ToolbarContent(private val contentView: InboxContentView) {
    @Composable fun Compose(composectx: ComposeContext): ComposeResult {
        ToolbarItem(placement = ToolbarItemPlacement.topBarLeading) {
            ComposeBuilder { composectx -> CancelButtonContent(contentView).Compose(composectx) }
        }.Compose(composectx)
        return ComposeResult.ok
    }
}
