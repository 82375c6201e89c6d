/*
 * Builds one job checklist row and handles a tap according to the item's type. A completed item is
 * uncompleted if its type allows reverting. Photo items open the camera once permission is
 * granted, and document items open a picker sheet and load the job's attachments. Asset items
 * change nothing, and any other type is marked complete by the current staff member. Every path
 * except a refused revert then commits the item. The row carries a document sheet and a camera,
 * driven by the owner's showDocumentPicker and showCamera flags; a captured photo becomes a job
 * attachment that fulfils and completes the item.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import service.m8.data.Attachment
import service.m8.data.ObjectFilter
import service.m8.data.Staff
import skip.foundation.Date
import skip.lib.lowercased
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View
import service.m8.kit.ErrorReportController
import skip.lib.aserror

internal class JobChecklistContent(private val owner: CheckListItemView, private val item: JobChecklistItem) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        val context = LocalContext.current
        // The type is lowercased before the lookup; a type with no entry gets icon_checklist.
        val iconName = owner.iconNames[item.jobCheckList.item_type.lowercased()] ?: "icon_checklist"
        val staffName = owner.staff?.uniqueName ?: "unknown"
        val completed = item.jobCheckList.completed_timestamp != null
        // Only completed items get a secondary line; an open item passes null.
        val completedBy = if (completed) owner.getSecondaryText(staffName, item.jobCheckList.completed_timestamp) else null
        val checkListView = owner.checkList(item.jobCheckList.name, completedBy, completed, iconName) {
            if (item.jobCheckList.completed_timestamp != null) {
                // Items that don't support reverting stay completed and return before the commit
                // below.
                if (!item.jobCheckList.doesItemSupportRevertingCompletion()) {
                    return@checkList
                }
                item.jobCheckList.completed_timestamp = null
                item.jobCheckList.completed_by_staff_uuid = null
            } else if (item.jobCheckList.item_type.lowercased() == "photo") {
                val permissionGranted = FloatingToolbarCameraButton.isCameraPermissionGranted(context)
                when (permissionGranted) {
                    false -> {
                        // This branch leaves showCamera false, so the camera opens only on a tap
                        // made once permission is granted.
                        FloatingToolbarCameraButton.requestCameraRecordingPermission(context)
                    }

                    true -> {
                        owner.showCamera = true
                    }
                }
            } else if (item.jobCheckList.item_type.lowercased() == "document") {
                owner.showDocumentPicker = true
                // Attachments are reloaded only when the item has a job UUID; otherwise the picker
                // shows whatever owner.attachments already holds.
                item.jobCheckList.job_uuid?.let { jobUUID ->
                    val attachmentSearch = ObjectFilter()
                    attachmentSearch.setFieldFilter("related_object", "job")
                    attachmentSearch.setFieldFilter(
                        "related_object_uuid",
                        jobUUID
                    )
                    owner.attachments = Attachment.recordSearch(
                        attachmentSearch
                    )
                }
            } else if (item.jobCheckList.item_type.lowercased() == "asset") {
                // Asset items are left unchanged here
            } else {
                item.jobCheckList.completed_timestamp = Date()
                item.jobCheckList.completed_by_staff_uuid = Staff.currentStaffMemberUUID()
                owner.setCompletedByStaff()
            }
            // A failed commit is reported; the in-memory change stays.
            try {
                item.jobCheckList.commit()
            } catch (error: Throwable) {
                ErrorReportController.report(error.aserror())
            }
        }
        // Both bindings write back to the owner's state, so dismissing the sheet or the camera
        // clears the flag the tap handler set.
        checkListView.sheet(isPresented = Binding(get = { owner._showDocumentPicker.wrappedValue }, set = { owner._showDocumentPicker.wrappedValue = it })) {
            ComposeBuilder { composectx: ComposeContext ->
                JobChecklistNavigationContent(view = owner, item = item).invoke(
                    composectx
                )
            }
        }.CameraView(isPresented = Binding(get = { owner._showCamera.wrappedValue }, set = { owner._showCamera.wrappedValue = it })) { attachment ->
            attachment.active = true
            attachment.created_by_staff_uuid = Staff.currentStaffMemberUUID()
            attachment.related_object = "job"
            attachment.related_object_uuid = try {
                item.jobCheckList.job_uuid
            } catch (_: Throwable) {
                null
            }
            // The attachment is committed before the checklist item, which then points to it
            // through fulfilled_by_object_name and fulfilled_by_object_uuid.
            attachment.commit()
            item.jobCheckList.completed_timestamp = Date()
            item.jobCheckList.completed_by_staff_uuid = Staff.currentStaffMemberUUID()
            item.jobCheckList.fulfilled_by_object_name = "dboAttachment"
            item.jobCheckList.fulfilled_by_object_uuid = attachment.UUID
            item.jobCheckList.commit()
            owner.setCompletedByStaff()
        }.Compose(composectx)
        return ComposeResult.ok
    }
}

/**
 * The camera as a modifier: the view it is called on stays as it is, and CameraView presents the
 * camera over it while isPresented is true, handing each photo taken to onCapture.
 */
internal fun View.CameraView(isPresented: Binding<Boolean>, onCapture: (Attachment) -> Unit): View = CameraView(this, isPresented, onCapture)
