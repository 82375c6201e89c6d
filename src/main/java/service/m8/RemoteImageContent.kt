/*
 * Shows a remote image centred between two spacers and scaled to fit a fixed height, with
 * ProgressContent while it loads and ResizableImageContent for the loaded image.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.foundation.URL
import skip.ui.AsyncImage
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Spacer

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal class RemoteImageContent(val url: URL, val height: Double) : (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-1941717297)
        Spacer()
            .Compose(ctx, composer, (Spacer.`$stable` shl 3) or (changed and 0b1110))
        // scaledToFit with only a height set keeps the aspect ratio, so when the width allows, a
        // 600 by 400 photo at height 300 is drawn 450 wide.
        AsyncImage(url = url, content = { image -> ComposeBuilder(ResizableImageContent(image)) }, placeholder = { ComposeBuilder(ProgressContent) })
            .scaledToFit()
            .frame(height = height)
            .Compose(ctx, composer, (changed and 0b1110) or 0x40)
        // Matching spacers on both sides centre the image in the enclosing HStack.
        Spacer()
            .Compose(ctx, composer, (Spacer.`$stable` shl 3) or (changed and 0b1110))
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
