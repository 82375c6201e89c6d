package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ProgressView

/**
 * AsyncImage placeholder → progress indicator.
 */
internal val ProgressPlaceholderContent: @Composable (ComposeContext) -> ComposeResult = { ctx ->
    ProgressView().Compose(ctx)
    ComposeResult.ok
}
