/*
 * Places the text editor inside a ZStack to form the first section's content. The stack holds just
 * TextEditorContent, and the placeholder is drawn by that editor's own overlay.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ZStack

internal class ZStackContent(private val messageView: ComposeMessageView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(composectx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-1742525076)
        ZStack {
            ComposeBuilder(TextEditorContent(messageView))
        }.Compose(composectx, composer, (changed and 0b1110) or (ZStack.`$stable` shl 3))
        val returnResult = ComposeResult.ok
        composer.endReplaceGroup()
        return returnResult
    }
}
