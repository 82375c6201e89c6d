/*
 * Draws a button labelled with the localized "Back" key whose tap calls dismiss on the given
 * FormResponseView, and ToolbarBackContent puts it in the leading top bar slot.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.Button
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal class BackButtonContent(val view: FormResponseView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-1516614051)
        Button(LocalizedStringKey("Back")) {
            view.dismiss()
        }.Compose(ctx, composer, (Button.`$stable` shl 3) or (changed and 0b1110))
        // The replace group opened on entry must close after the button composes, or the
        // composer's groups go out of balance.
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
