/*
 * Emits one FieldColumnContent for each entry of view.fieldData and is placed inside the Section
 * built by FormResponseDetailsContent.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ForEach

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal class FieldListContent(val view: FormResponseView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(1871486456)
        // Items are keyed by uuid, so inserting or reordering fields keeps each row's composition
        // with its own field, and two fields sharing a uuid would collide.
        ForEach(view.fieldData, id = { it.uuid }) { field ->
            ComposeBuilder(FieldColumnContent(field, view))
        }.Compose(ctx, composer, (ForEach.`$stable` shl 3) or (changed and 0b1110))
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
