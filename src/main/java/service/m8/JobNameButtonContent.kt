/*
 * Lays out a job's heading row: the company name in body font, a spacer, and a borderless info
 * button. Tapping the button only sets cell.showInfoDialog to true; the row itself shows no
 * dialog.
 */
package service.m8

import skip.lib.Double
import skip.ui.ButtonStyle
import skip.ui.Button
import skip.ui.Edge
import skip.ui.Font
import skip.ui.Spacer
import skip.ui.Text
import skip.ui.View

internal class JobNameButtonContent(
    private val cell: JobAddressCell,
): kotlin.jvm.functions.Function3<skip.ui.ComposeContext, androidx.compose.runtime.Composer, Int, skip.ui.ComposeResult> {
    override fun invoke(composectx: skip.ui.ComposeContext, composer: androidx.compose.runtime.Composer, changed: Int): skip.ui.ComposeResult {
        composer.startReplaceableGroup(-859532393)
        Text(cell.job.getCompanyName()).font(Font.body).Compose(composectx, composer, (Text.`$stable` shl 3) or (changed and 0xe))
        Spacer().Compose(composectx, composer, (Spacer.`$stable` shl 3) or (changed and 0xe))
        // The borderless style, with zero horizontal padding, draws just the icon and no button
        // chrome.
        Button(action = { cell.showInfoDialog = true }, label = { makeInfoView() }).padding(Edge.Set.horizontal, Double(0)).buttonStyle(ButtonStyle.borderless).Compose(composectx, composer, (changed and 0xe) or 0x40)
        composer.endReplaceableGroup()
        return skip.ui.ComposeResult.ok
    }

    /**
     * Each call creates a new ComposeBuilder, while the InfoIconContent object inside is the same
     * instance every time.
     */
    private fun makeInfoView(): View = skip.ui.ComposeBuilder(InfoIconContent)
}
