/*
 * Composes one Text from the localized key "Cancel" inside its own replace group; it is a
 * stateless object, so CancelButtonLambda shares the single instance as its button label.
 */
package service.m8

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function3
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Text

internal object CancelTextLambda: Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        // This start call and the end call below must stay paired, or the composer's group
        // structure is left unbalanced.
        composer.startReplaceGroup(956990494)
        Text(LocalizedStringKey("Cancel")).Compose(composectx, composer, (changed and 0xe) or (Text.`$stable` shl 3))
        val tmpResult = ComposeResult.ok
        composer.endReplaceGroup()
        return tmpResult
    }
}
