/*
 * Composes a Button whose action sets the view's isPresented to false and whose label comes from
 * CancelTextLambda, all inside one replace group opened before and closed after the button.
 */
package service.m8

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function3
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

// Cancel button that dismisses the wizard.
internal class CancelButtonLambda(private val view: CheckOutWizardView): Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-2081111561)
        Button({ view.isPresented = false }, { ComposeBuilder(CancelTextLambda) }).Compose(composectx, composer, (changed and 0xe) or (Button.`$stable` shl 3))
        // The result is captured before endReplaceGroup so the group is closed on the single
        // return path.
        val tmpResult = ComposeResult.ok
        composer.endReplaceGroup()
        return tmpResult
    }
}
