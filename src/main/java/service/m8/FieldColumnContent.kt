/*
 * Wraps one field's question and answer, drawn by FieldValueContent, in a leading-aligned vertical
 * stack, and FieldListContent creates one of these for each entry of the view's fieldData.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HorizontalAlignment
import skip.ui.VStack

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal class FieldColumnContent(val field: FieldItem, val view: FormResponseView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-64412653)
        // Leading alignment keeps the bold question and the response or image below it flush left
        // rather than centred.
        VStack(alignment = HorizontalAlignment.leading) {
            ComposeBuilder(FieldValueContent(field, view))
        }.Compose(ctx, composer, (VStack.`$stable` shl 3) or (changed and 0b1110))
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
