package service.m8

import androidx.compose.runtime.Composable

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Label
import skip.ui.LocalizedStringKey

/**
 * Label builder for `Tab.notifications`.
 */
internal val NotificationsLabelContent: @Composable (ComposeContext) -> ComposeResult = { ctx ->
    Label(LocalizedStringKey("Notifications"), "bell").Compose(ctx)
    ComposeResult.ok
}
