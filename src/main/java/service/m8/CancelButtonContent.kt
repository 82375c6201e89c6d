/*
 * Renders one localized Cancel button whose tap calls dismiss on the owning inbox content view; it
 * keeps no state of its own.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.ui.Button
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey

internal class CancelButtonContent(private val contentView: InboxContentView) {
    @Composable fun Compose(composectx: ComposeContext): ComposeResult {
        Button(LocalizedStringKey("Cancel"), action = {
            contentView.dismiss()
        }).Compose(composectx)
        return ComposeResult.ok
    }
}
