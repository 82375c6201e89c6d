package service.m8

import androidx.compose.runtime.Composable
import skip.ui.ComposeContext
import skip.ui.View

/**
 * Builds a fresh JobViewModel from the item each time this view is composed.
 */
internal class JobItemContent(val item: JobListItem): View {
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        JobCardView(viewModel = JobViewModel(item = item)).Compose(composectx)
    }
}
