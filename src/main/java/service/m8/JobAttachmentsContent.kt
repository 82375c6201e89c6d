/*
 * Shows a single-select list built from view.attachments. On save, it records the chosen
 * attachment as what fulfilled the job checklist entry, commits the change and then calls back
 * into the view.
 */
package service.m8

import androidx.compose.runtime.Composable
import service.m8.data.Staff
import skip.foundation.Date
import skip.ui.ComposeContext
import skip.ui.ComposeResult

/** Lists the job's attachments; picking one fulfils and completes the checklist item. */
internal class JobAttachmentsContent(private val view: CheckListItemView, private val item: JobChecklistItem) {
    @Composable operator fun invoke(composectx: ComposeContext): ComposeResult {
        // Only the first selected item is used. An empty selection, or one that is not an
        // AttachmentListViewItem, leaves the checklist entry untouched.
        GenericMultipleListView(title = "Attachments", isMultiSelectEnabled = false, onSave = { selectedItems ->
            val jobAttachment = selectedItems.first?.item as? AttachmentListViewItem

            if (jobAttachment != null) {
                // All four fields are set before the single commit, so they are saved together.
                // view.setCompletedByStaff runs only after that commit.
                item.jobCheckList.completed_timestamp = Date()
                item.jobCheckList.completed_by_staff_uuid = Staff.currentStaffMemberUUID()
                item.jobCheckList.fulfilled_by_object_name = "dboAttachment"
                item.jobCheckList.fulfilled_by_object_uuid = jobAttachment.UUID
                item.jobCheckList.commit()
                view.setCompletedByStaff()
            }
        }, items = view.attachments.compactMap({ attachment ->

            IdentifiableGenericMultipleListViewItem(item = AttachmentListViewItem(item = attachment), isSelected = false)
        }))

            .Compose(composectx)

        return ComposeResult.ok
    }
}
