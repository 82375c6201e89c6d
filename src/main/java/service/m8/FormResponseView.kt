/*
 * Shows one submitted form response as a read-only list. Header rows give the form name,
 * submission and returned dates and creator, followed by one row per answered field in sort order.
 * The field data, thumbnail URLs, document attachment and navigation flag live in State holders
 * that ComposeContent swaps for saved instances before body runs. setup, run from onAppear, parses
 * the response's JSON field data into fieldData and resolves thumbnails for Signature and Photo
 * fields, either from a local file or, after a download, on the main queue. A toolbar button opens
 * the document attachment in a FileView once that attachment has loaded.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable

import service.m8.data.Attachment
import service.m8.data.Form
import service.m8.data.FormResponse
import service.m8.data.SMUUID
import service.m8.data.Staff
import service.m8.kit.ErrorReportController
import service.m8.kit.DLog
import service.m8.kit.objectFromJSONString

import skip.foundation.DateFormatter
import skip.foundation.DispatchQueue
import skip.foundation.URL
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Result
import skip.lib.arrayOf
import skip.lib.dictionaryOf
import skip.lib.aserror
import skip.lib.isEmpty
import skip.lib.sref
import skip.ui.AsyncImage
import skip.ui.Binding
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.DismissAction
import skip.ui.EnvironmentValues
import skip.ui.Font
import skip.ui.HStack
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.State
import skip.ui.Text
import skip.ui.View

/**
 * Built from one FormResponse; everything else is derived in the constructor or in setup.
 */
internal class FormResponseView: View {
    /**
     * Assigned from the environment on every composition; since it is lateinit, reading it before
     * the first composition throws.
     */
    internal lateinit var dismiss: DismissAction

    internal var fieldData: Array<FieldItem>
        get() = _fieldData.wrappedValue.sref({ this.fieldData = it })
        set(newValue) {
            _fieldData.wrappedValue = newValue.sref()
        }
    /**
     * The initial empty array is only the seed; ComposeContent replaces this holder with the saved
     * one.
     */
    internal var _fieldData: State<Array<FieldItem>> = State(arrayOf())

    /**
     * Keyed by the field's UUID, not the attachment's; a null value means the local thumbnail URL
     * could not be read.
     */
    internal var attachments: Dictionary<String, URL?>
        get() = _attachments.wrappedValue.sref({ this.attachments = it })
        set(newValue) {
            _attachments.wrappedValue = newValue.sref()
        }
    internal var _attachments: State<Dictionary<String, URL?>> = State(dictionaryOf())

    /**
     * Non-null only after setup has read the attachment's data, and it alone decides whether the
     * Open Form button exists.
     */
    internal var documentAttachment: Attachment?
        get() = _documentAttachment.wrappedValue
        set(newValue) {
            _documentAttachment.wrappedValue = newValue
        }
    internal var _documentAttachment: State<Attachment?> = State(null)

    /**
     * Read and written through the Binding given to navigationDestination, so it goes false again
     * when the destination is popped.
     */
    private var isShowingDetailView: Boolean
        get() = _isShowingDetailView.wrappedValue
        set(newValue) {
            _isShowingDetailView.wrappedValue = newValue
        }
    private var _isShowingDetailView: State<Boolean> = State(false)

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            List { ->
                ComposeBuilder { composectx: ComposeContext ->
                    rowCell(text = "Form Name", secondaryText = form.name).Compose(composectx)
                    // A response with no timestamp yields null, which rowCell renders as an empty
                    // value.
                    rowCell(text = "Submission Date", secondaryText = formResponse.timestamp?.let { dateFormatter.string(from = it) }).Compose(composectx)
                    rowCell(text = "Created By", secondaryText = Staff.getStaffUniqueNameFromUUID(formResponse.form_by_staff_uuid)).Compose(composectx)
                    rowCell(text = "Returned Date", secondaryText = formResponse.edit_date?.let { dateFormatter.string(from = it) }).Compose(composectx)
                    // fieldData is already sorted by sortOrder in setup, so rows appear in that
                    // order.
                    for (field in fieldData.sref()) {
                        // Every other field type, including an empty one, shows its raw response
                        // text.
                        if (field.fieldType != "Signature" && field.fieldType != "Photo") {
                            rowCell(field.question, field.response).Compose(composectx)
                        } else {
                            // This stays null while a thumbnail download is pending or after it
                            // failed, and also when the URL lookup threw.
                            val attachmentURL = attachments[field.uuid]
                            if (attachmentURL != null) {
                                HStack { ->
                                    ComposeBuilder { composectx: ComposeContext ->
                                        Text(field.question).fontWeight(Font.Weight.semibold).Compose(composectx)
                                        Spacer().Compose(composectx)
                                        AsyncImage(url = attachmentURL)
                                            .frame(width = 100.0, height = 100.0)
                                            .Compose(composectx)
                                        ComposeResult.ok
                                    }
                                }.Compose(composectx)
                            } else {
                                // This is a placeholder; because attachments is State, a URL
                                // stored later recomposes this row into an image.
                                rowCell(field.question, "Image").Compose(composectx)
                            }
                        }
                    }
                    ComposeResult.ok
                }
            }
                .navigationTitle(LocalizedStringKey("View Form"))
                .navigationBarBackButtonHidden()
                .listStyle(ListStyle.plain)
                .toolbar { ->
                ComposeBuilder { composectx: ComposeContext ->
                    // The bar's own back button is hidden, so the toolbar carries one.
                    ComposeBuilder(ToolbarBackContent(this@FormResponseView)).Compose(composectx)
                    // The local copy gives the destination closure a non-null value to capture.
                    val attachment = documentAttachment
                    if (attachment != null) {
                        Button("Open Form", action = { ->
                            isShowingDetailView = true
                        })
                            .navigationDestination(isPresented = Binding({ _isShowingDetailView.wrappedValue }, { it -> _isShowingDetailView.wrappedValue = it }), destination = { ->
                                FileView(attachment)
                            })
                            .Compose(composectx)
                    }
                    ComposeResult.ok
                }
            }
                .onAppear { -> setup() }
                .Compose(composectx)
            Spacer().Compose(composectx)
            ComposeResult.ok
        }
    }

    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun ComposeContent(composectx: ComposeContext) {
        // Restores the holder across recompositions and recreation, then makes the property
        // accessors use that saved instance. This must happen before super.ComposeContent builds
        // body.
        val rememberedFieldData by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Array<FieldItem>>, Any>) { mutableStateOf(_fieldData) }
        _fieldData = rememberedFieldData
        val rememberedAttachments by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Dictionary<String, URL?>>, Any>) { mutableStateOf(_attachments) }
        _attachments = rememberedAttachments
        val rememberedDocumentAttachment by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Attachment?>, Any>) { mutableStateOf(_documentAttachment) }
        _documentAttachment = rememberedDocumentAttachment
        val rememberedIsShowingDetailView by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isShowingDetailView) }
        _isShowingDetailView = rememberedIsShowingDetailView

        this.dismiss = EnvironmentValues.shared.dismiss

        super.ComposeContent(composectx)
    }

    /**
     * The date format gives a two-digit day, month and year, then a 12-hour time with an AM/PM
     * marker.
     */
    constructor(formResponse: FormResponse) {
        this.formResponse = formResponse
        dateFormatter = DateFormatter()
        dateFormatter.dateFormat = "dd/MM/yy h:mm a"
        // Only the uuid is known here; setup reads form.data afterwards.
        form = Form(formResponse.form_uuid)
    }
    internal val form: Form

    internal val formResponse: FormResponse

    internal val dateFormatter: DateFormatter

    /**
     * Caps the label at 500 points and the value at 200; a null value shows as an empty string.
     */
    internal fun rowCell(text: String, secondaryText: String?): View = HStack { ->
        ComposeBuilder { composectx: ComposeContext ->
            Text(text).fontWeight(Font.Weight.semibold).frame(minWidth = null, idealWidth = null, maxWidth = 500.0).Compose(composectx)
            Spacer().Compose(composectx)
            Text(secondaryText ?: "").frame(minWidth = null, idealWidth = null, maxWidth = 200.0).Compose(composectx)
            ComposeResult.ok
        }
    }

    internal fun setup() {
        // A failure to load the form's data is ignored; the header row then shows
        // form.name with whatever value it has without that data.
        try {
            form.data
        } catch (_: Throwable) {
        }
        // If loading fails, the error is reported and the Open Form button stays hidden.
        formResponse.document_attachment_uuid?.let { document_attachment_uuid ->
            run {
                val attachment = Attachment(uuid = document_attachment_uuid)
                try {
                    attachment.data
                    documentAttachment = attachment
                } catch (error: Throwable) {
                    ErrorReportController.report(error.aserror())
                }
            }
        }
        // Clearing first keeps a second call from appending to the previous items.
        fieldData = arrayOf()
        // Invalid JSON, or a root that is not an array of dictionaries, becomes null and leaves
        // the list with header rows only.
        val fieldDataArray = ((try {
            formResponse.field_data.objectFromJSONString()
        } catch (_: Throwable) {
            null
        }) as? Array<Dictionary<String, Any>>).sref()
        if (fieldDataArray != null) {
            for (fieldDict in fieldDataArray.sref()) {
                // Entries without a string UUID are dropped, since both attachments and row
                // identity depend on it.
                val uuid = fieldDict["UUID"] as? String
                if (uuid == null) {
                    continue
                }
                // Missing or mistyped keys fall back to defaults; a SortOrder that is not an Int
                // becomes 0 and sorts first.
                val fieldItem = service.m8.FieldItem(uuid = uuid, fieldType = fieldDict["FieldType"] as? String ?: "", response = fieldDict["Response"] as? String ?: "", sortOrder = fieldDict["SortOrder"] as? Int ?: 0, question = fieldDict["Question"] as? String ?: "")
                if (fieldItem.fieldType == "Signature" || fieldItem.fieldType == "Photo") {
                    // An image field with no response is skipped entirely, so it gets no row at
                    // all.
                    if (fieldItem.response.isEmpty) {
                        continue
                    }
                    // For these types the response text is the attachment's UUID.
                    val att = Attachment(uuid = SMUUID(fieldItem.response))
                    try {
                        // Failures are ignored here; the thumbnail check and download still
                        // proceed.
                        att.data
                    } catch (error: Throwable) {
                    }
                    // Only a missing local thumbnail triggers a download; otherwise the URL is
                    // stored immediately below.
                    if (!att.doesLocalThumbnailFileExist()) {
                        att.downloadThumbnail { result ->
                            if (result is Result.SuccessCase) {
                                // The write to attachments is posted to the main queue before it
                                // touches the State.
                                DispatchQueue.main.async(execute = {
                                    attachments[uuid] = try {
                                        att.localThumbnailFileURL
                                    } catch (_: Throwable) {
                                        null
                                    }
                                })
                            } else if (result is Result.FailureCase) {
                                // The failure is only logged, so the row keeps showing the "Image"
                                // placeholder.
                                val error = result.associated0
                                DLog("Unable to download thumbnail: ${error}")
                            }
                        }
                    } else {
                        attachments[uuid] = try {
                            att.localThumbnailFileURL
                        } catch (_: Throwable) {
                            null
                        }
                    }
                }
                // The item is appended and the whole array is then re-sorted after each field. For
                // example, sort orders 3, 1, 2 end as 1, 2, 3, and the assignment stores the
                // result back into the State.
                fieldData.append(fieldItem)
                fieldData = fieldData.sorted(by = { lhs, rhs -> lhs.sortOrder < rhs.sortOrder })
            }
        }
    }
}

