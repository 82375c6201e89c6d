package service.m8

import androidx.compose.runtime.currentComposer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View

/**
 * The app's root view: the root view in a full-size box, through its compiled form mainLambda2.
 */
internal class MainView: View {
    override fun body(): View = ComposeBuilder { composectx: ComposeContext ->
        mainLambda2(composectx, currentComposer, 0)
        ComposeResult.ok
    }
}
