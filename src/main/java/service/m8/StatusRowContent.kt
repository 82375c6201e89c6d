/*
 * Places the status caption and its value side by side in one horizontal stack, with the spacer
 * from StatusLabelContent between them.
 */
package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack

internal class StatusRowContent(internal val view: JobCardView): ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        HStack {
            ComposeBuilder(StatusLabelContent(view))
        }.Compose(composectx)
        return ComposeResult.ok
    }
}
