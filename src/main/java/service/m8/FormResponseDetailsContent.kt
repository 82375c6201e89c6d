/*
 * Builds the body of the form response screen. It shows three rows for form name, completion date
 * and staff, then an optional navigation link to the attached document, then a Section with each
 * field's question and answer. Every value comes from the FormResponseView it is given: form,
 * formResponse, dateFormatter, documentAttachment and rowCell.
 */
package service.m8

import androidx.compose.runtime.Composer
import service.m8.data.Staff
import skip.foundation.Date
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.NavigationLink
import skip.ui.Section
import skip.ui.View

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "UNCHECKED_CAST")
internal class FormResponseDetailsContent(val view: FormResponseView): (ComposeContext, Composer, Int) -> ComposeResult {
    override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-1769734357)
        view.rowCell("Form", view.form.name).Compose(ctx, composer, (changed and 0b1110) or 0x40)
        // A missing edit_date is formatted as Date.distantPast instead of being left blank, so the
        // row always shows a date string.
        view.rowCell("Completed", view.dateFormatter.string(from = view.formResponse.edit_date ?: Date.distantPast)).Compose(ctx, composer, (changed and 0b1110) or 0x40)
        view.rowCell("By", Staff.getStaffUniqueNameFromUUID(view.formResponse.form_by_staff_uuid)).Compose(ctx, composer, (changed and 0b1110) or 0x40)

        // Copying to a local lets the null check smart-cast it and uses one value for both the
        // remember key and the destination.
        val attachment = view.documentAttachment
        // This group surrounds the if, so the Section after it keeps the same slot position
        // whether or not an attachment exists.
        composer.startReplaceGroup(1238597350)
        if (attachment != null) {
            // The destination builder is remembered until the attachment changes
            composer.startReplaceGroup(-175257586)
            // changed compares against the attachment seen on the previous pass. A new attachment
            // builds a fresh destination lambda, Composer.Empty marks the first pass, and
            // otherwise the stored lambda is reused.
            val invalid = composer.changed(attachment)
            var destination: Any? = composer.rememberedValue()
            if (invalid || destination === Composer.Empty) {
                destination = { ComposeBuilder(DocumentAttachmentContent(attachment)) }
                composer.updateRememberedValue(destination)
            }
            composer.endReplaceGroup()
            // The cast holds because at this point destination is either the lambda just built or
            // the one stored on an earlier pass.
            NavigationLink(destination = destination as () -> View, label = { ComposeBuilder(ShowFormRowContent) }).Compose(ctx, composer, (NavigationLink.`$stable` shl 3) or (changed and 0b1110))
        }
        composer.endReplaceGroup()
        Section {
            ComposeBuilder(FieldListContent(view))
        }.Compose(ctx, composer, (Section.`$stable` shl 3) or (changed and 0b1110))
        return ComposeResult.ok.also { composer.endReplaceGroup() }
    }
}
