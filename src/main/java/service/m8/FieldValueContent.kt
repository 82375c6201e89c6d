/*
 * Renders one field as its bold question and then the answer: for fieldType "Signature" or "Photo"
 * an image loaded from the URL stored in view.attachments under the field's uuid, otherwise the
 * response text.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.lib.sref
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack
import skip.ui.Text

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal class FieldValueContent(val field: FieldItem, val view: FormResponseView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(718662779)
        Text(field.question).bold().Compose(ctx, composer, (Text.`$stable` shl 3) or (changed and 0b1110))
        // Each branch opens its own replace group with a distinct key, so a field that switches
        // between image and text replaces the whole slot and reuses nothing from the other branch.
        when {
            field.fieldType == "Signature" || field.fieldType == "Photo" -> {
                composer.startReplaceGroup(669389223)
                // With no URL for this uuid nothing is drawn under the question, not even a
                // placeholder, and the branch group is still closed below.
                view.attachments.get(field.uuid).sref()?.let { url ->
                    // Signatures are shown smaller than photos
                    val height = if (field.fieldType == "Signature") {88.0} else {300.0}
                    // A Signature gets height 88.0 and a Photo 300.0, and RemoteImageContent
                    // frames the image at that height.
                    HStack {
                        ComposeBuilder(RemoteImageContent(url, height))
                    }.Compose(ctx, composer, (HStack.`$stable` shl 3) or (changed and 0b1110))
                }
                composer.endReplaceGroup()
            }
            else -> {
                composer.startReplaceGroup(671344455)
                Text(field.response).Compose(ctx, composer, (Text.`$stable` shl 3) or (changed and 0b1110))
                composer.endReplaceGroup()
            }
        }
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
