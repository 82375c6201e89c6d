/*
 * Maps a String navigation id to a wizard step view. "JobDetails" and "JobNotes" each compose a
 * step with a Binding that reads and writes the view's navigation path, and any other id falls
 * through to an empty view. Each branch has its own replace group nested in an outer group, so a
 * different id swaps in a different group.
 */
package service.m8

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function3
import skip.ui.Binding
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.EmptyView
import skip.ui.NavigationPath

// Picks the wizard step to show for a navigation id; unknown ids show an empty view.
internal class ContentRouteLambda(private val id: String, private val view: CheckOutWizardView): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(1863026666)
        when (id) {
            "JobDetails" -> {
                composer.startReplaceGroup(-337014946)
                // The binding reads and writes view._navigationPath.wrappedValue on every get and
                // set, so a write from the step lands in the same path that NavigationBodyLambda
                // binds.
                CheckOutJobDetails(Binding({ view._navigationPath.wrappedValue }, { it: NavigationPath -> view._navigationPath.wrappedValue = it })).Compose(composectx, composer, (changed and 0xe) or 0x40)
                composer.endReplaceGroup()
            }
            "JobNotes" -> {
                composer.startReplaceGroup(-337008802)
                CheckOutJobNotes(Binding<NavigationPath>({ view._navigationPath.wrappedValue }, { it: NavigationPath -> view._navigationPath.wrappedValue = it })).Compose(composectx, composer, (changed and 0xe) or 0x40)
                composer.endReplaceGroup()
            }
            else -> {
                // Example: an id of "Summary" matches neither case, so EmptyView is composed.
                composer.startReplaceGroup(-337006370)
                EmptyView().Compose(composectx, composer, (changed and 0xe) or (EmptyView.`$stable` shl 3))
                composer.endReplaceGroup()
            }
        }
        val tmpResult = ComposeResult.ok
        composer.endReplaceGroup()
        return tmpResult
    }
}
