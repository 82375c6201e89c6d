/*
 * Places one toolbar item at the top bar's leading edge. Its content is the cancel button from
 * CancelButtonLambda, which is given this same view so the button can dismiss it.
 */
package service.m8

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function3
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ToolbarItem
import skip.ui.ToolbarItemPlacement

internal class ToolbarLeadingLambda(private val view: CheckOutWizardView): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-1469052656)
        // A new CancelButtonLambda is made each time the item's content builder runs, and it
        // always holds this lambda's view.
        ToolbarItem(ToolbarItemPlacement.topBarLeading, { ComposeBuilder(CancelButtonLambda(view)) }).Compose(composectx, composer, (changed and 0xe) or (ToolbarItem.`$stable` shl 3))
        val result = ComposeResult.ok
        composer.endReplaceGroup()
        return result
    }
}
