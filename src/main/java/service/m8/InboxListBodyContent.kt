/*
 * Composes InboxListContent inline in its own replaceable group and shares this ComposeContext
 * with it; InboxView.body places it below the sync progress indicator in the screen's VStack.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.linvokeComposable

// Body of the inbox screen; composes the list content inline.
internal class InboxListBodyContent(
    private val view: InboxView
): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceableGroup(603719162)
        // Passing 0 as changed means none of this caller's flags reach the list.
        linvokeComposable(InboxListContent(view, composectx), composer, 0)
        val returnResult = ComposeResult.ok
        composer.endReplaceableGroup()
        return returnResult
    }
}
