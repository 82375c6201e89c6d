package service.m8

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable

import skip.foundation.SkipLogger
import skip.ui.ColorScheme
import skip.ui.ComposeContext
import skip.ui.PresentationRoot

/**
 * One shared logger for the whole package; the activity's lifecycle logging goes through it.
 */
val logger: SkipLogger = SkipLogger(subsystem = "service.m8", category = "JobTrackerApp")

@Composable internal fun PresentationRootView(context: ComposeContext) {
    // The colour scheme follows the system dark theme setting and is re-evaluated whenever that
    // setting changes.
    PresentationRoot(defaultColorScheme = if (isSystemInDarkTheme()) ColorScheme.dark else ColorScheme.light, context = context) { ctx ->
        MainView().ComposeContent(ctx)
    }
}
