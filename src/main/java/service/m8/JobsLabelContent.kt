package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Label
import skip.ui.LocalizedStringKey

/**
 * Label builder for `Tab.jobs`.
 */
internal val JobsLabelContent: @Composable (ComposeContext) -> ComposeResult = { ctx ->
    Label(LocalizedStringKey("Jobs"), "list.bullet").Compose(ctx)
    ComposeResult.ok
}
