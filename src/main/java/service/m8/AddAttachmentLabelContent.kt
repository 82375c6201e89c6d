/*
 * Lays out the label row for the add-attachment button. It shows a fixed 24 by 24 plus icon, then
 * the localized caption, then a trailing spacer, all composed inside one replace group.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.foundation.Bundle
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Image
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.Text

internal object AddAttachmentLabelContent: (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-1681503862)
        // The icon is loaded from this module's bundle and scaled to fit, so any source size ends
        // up within 24 by 24 points.
        Image("stepper_plus", Bundle.module)
            .resizable()
            .aspectRatio(contentMode = ContentMode.fit)
            .frame(width = 24.0, height = 24.0)
            .Compose(composectx, composer, (changed and 0b1110) or 0b01000000)
        Text(LocalizedStringKey("Add Attachment"))
            .Compose(composectx, composer, (Text.`$stable` shl 3) or (changed and 0b1110))
        Spacer()
            .Compose(composectx, composer, (Spacer.`$stable` shl 3) or (changed and 0b1110))
        val returnResult = ComposeResult.ok
        composer.endReplaceGroup()
        return returnResult
    }
}
