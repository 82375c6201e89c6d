/*
 * Draws a given image as resizable. It can be reached either through the content lambda or by
 * invoking the object as a function of context, composer and change flags.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Image

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal class ResizableImageContent(val image: Image) : (ComposeContext, Composer, Int) -> ComposeResult {
    val content: @Composable (ComposeContext) -> ComposeResult = { composectx: ComposeContext ->
        image.resizable().Compose(composectx)
        ComposeResult.ok
    }

    /**
     * The replace group opened here brackets the image's composition.
     */
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-2002224028)
        image.resizable().Compose(ctx, composer, (Image.`$stable` shl 3) or (changed and 0b1110))
        // The group is closed only after the image is composed, so each start call stays paired
        // with its end.
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
