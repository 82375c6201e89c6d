/*
 * Builds the wizard's navigation root. It is a CheckOutJobDetails bound to the view's navigation
 * path, with a String destination handler that passes each id to ContentRouteLambda, the title
 * "Navigation Example", and a toolbar from ToolbarLeadingLambda. The whole modifier chain composes
 * within one replace group.
 */
package service.m8

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function3
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.NavigationPath

// Root of the wizard's navigation stack: job details, with String ids routed to their steps.
internal class NavigationBodyLambda(private val view: CheckOutWizardView): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(1388710933)
        // The cast to String holds because the destination is registered for String::class.
        CheckOutJobDetails(Binding({ view._navigationPath.wrappedValue }, { it: NavigationPath -> view._navigationPath.wrappedValue = it })).navigationDestination(String::class) { ComposeBuilder(ContentRouteLambda(it as String, view)) }.navigationTitle(LocalizedStringKey("Navigation Example")).toolbar { ComposeBuilder(ToolbarLeadingLambda(view))
        }.Compose(composectx, composer, (changed and 0xe) or 0x40)
        val result = ComposeResult.ok
        composer.endReplaceGroup()
        return result
    }
}
