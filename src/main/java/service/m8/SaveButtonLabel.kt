/*
 * Renders a localized "Save" text as a reusable composable label.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Text

internal object SaveButtonLabel: (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        // Opened here and closed after the Text composes, so every call leaves the group balanced.
        composer.startReplaceGroup(-320876970)
        Text(LocalizedStringKey("Save")).Compose(composectx, composer, changed and 0xe or (Text.`$stable` shl 3))
        val result = ComposeResult.ok
        composer.endReplaceGroup()
        return result
    }
}
