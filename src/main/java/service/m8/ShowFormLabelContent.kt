/*
 * Singleton label for the Show Form navigation link, made of the bundled icon_form image,
 * accent-tinted localized text and a spacer, with ShowFormRowContent's HStack laying them out in a
 * row.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.foundation.Bundle
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Edge
import skip.ui.Image
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.Text

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal object ShowFormLabelContent: (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(1484368187)
        // The image is fitted into 36 by 36 points. Negative padding then trims 4 points from each
        // horizontal side and 6 from each vertical side, so it takes up 28 by 24 and sits closer
        // to the text and the row edges.
        Image("icon_form", Bundle.module)
            .resizable()
            .aspectRatio(contentMode = ContentMode.fit)
            .frame(width = 36.0, height = 36.0)
            .padding(Edge.Set.horizontal, -4.0)
            .padding(Edge.Set.vertical, -6.0)
            .Compose(ctx, composer, (changed and 0b1110) or 0x40)
        Text(LocalizedStringKey("Show Form"))
            .foregroundColor(Color.accentColor)
            .Compose(ctx, composer, (Text.`$stable` shl 3) or (changed and 0b1110))
        // The trailing spacer takes the remaining width, which keeps the icon and text at the
        // leading edge.
        Spacer()
            .Compose(ctx, composer, (changed and 0b1110) or (Spacer.`$stable` shl 3))
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
