/*
 * Starts the Compose UI: the presentation root picks a dark or light default color scheme from the
 * system setting and renders MainView inside it.
 */
package service.m8

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

import skip.foundation.SkipLogger
import skip.ui.ColorScheme
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.PresentationRoot
import skip.ui.View


@Composable internal fun PresentationRootView(context: ComposeContext) {
    PresentationRoot(defaultColorScheme = if (isSystemInDarkTheme()) ColorScheme.dark else ColorScheme.light, context = context) { ctx ->
        MainView().ComposeContent(ctx)
    }
}

/**
 * The app's root view: the root view in a full-size box, through its compiled form mainRootLambdaInstance.
 */
internal class MainView: View {
    /**
     * The body only forwards to mainRootLambdaInstance with the current composer and a zero
     * argument, then reports success.
     */
    override fun body(): View = ComposeBuilder { composectx: ComposeContext ->
        mainRootLambdaInstance(composectx, currentComposer, 0)
        ComposeResult.ok
    }
}
