/*
 * Adds a single leading toolbar item to the job card: a Done button that calls the card view's
 * dismiss.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.ToolbarItem
import skip.ui.ToolbarItemPlacement

internal class JobCardViewToolbarContent(private val view: JobCardView) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        // topBarLeading places the button at the leading edge of the top bar.
        ToolbarItem(ToolbarItemPlacement.topBarLeading) { ComposeBuilder { composectx: ComposeContext ->
            Button(LocalizedStringKey("Done"), { view.dismiss() }).Compose(composectx)
            ComposeResult.ok
        } }.Compose(composectx)
        return ComposeResult.ok
    }
}
