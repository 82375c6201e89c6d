package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Label
import skip.ui.LocalizedStringKey

/**
 * Label builder for `Tab.settings`.
 */
internal val MoreLabelContent: @Composable (ComposeContext) -> ComposeResult = { ctx ->
    Label(LocalizedStringKey("More"), "ellipsis").Compose(ctx)
    ComposeResult.ok
}
