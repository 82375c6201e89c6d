/*
 * Emits a Status caption, a spacer and the job's current status text as siblings with no container
 * of their own; StatusRowContent arranges them, and the text shows job.status as it is when
 * composed.
 */
package service.m8

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.Text

internal class StatusLabelContent(internal val view: JobCardView): ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        Text(LocalizedStringKey("Status")).Compose(composectx)
        Spacer().Compose(composectx)
        Text(view.viewModel.job.status).Compose(composectx)
        return ComposeResult.ok
    }
}
