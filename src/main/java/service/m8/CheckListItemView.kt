/*
 * Renders one job checklist row as an icon, a title that is struck through once completed, and an
 * optional caption naming who completed it and when. Each input lives in a State wrapper.
 * ComposeContent swaps every wrapper for one kept by rememberSaveable, and body then picks a
 * content view by the item's runtime type. When the row appears, setup builds the completing Staff
 * record and, for form items, searches the job's responses to that form and stores the newest
 * active complete one on the item. The MutableStruct members let the view be copied through the
 * private copy constructor.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import service.m8.data.Attachment
import service.m8.data.FormResponse
import service.m8.data.ObjectFilter
import service.m8.data.Staff
import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.MutableStruct
import skip.lib.Tuple2
import skip.lib.arrayOf
import skip.lib.dictionaryOf
import skip.lib.filter
import skip.lib.linvoke
import skip.lib.sref
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Font
import skip.ui.HStack
import skip.ui.HorizontalAlignment
import skip.ui.Image
import skip.ui.State
import skip.ui.Text
import skip.ui.VStack
import skip.ui.View

internal class CheckListItemView: View, MutableStruct {
    internal var _item: State<ChecklistItem>
    internal var item: ChecklistItem
        get() = _item.wrappedValue
        set(newValue) {
            _item.wrappedValue = newValue
        }
    /**
     * Starts as an empty wrapper, but every constructor replaces it. After setup runs it holds the
     * staff built from the item's completed_by_staff_uuid.
     */
    internal var _staff: State<Staff?> = State(null)
    internal var staff: Staff?
        get() = _staff.wrappedValue
        set(newValue) {
            _staff.wrappedValue = newValue
        }
    internal var _showCamera: State<Boolean>
    internal var showCamera: Boolean
        get() = _showCamera.wrappedValue
        set(newValue) {
            _showCamera.wrappedValue = newValue
        }
    internal var _showDocumentPicker: State<Boolean>
    internal var showDocumentPicker: Boolean
        get() = _showDocumentPicker.wrappedValue
        set(newValue) {
            _showDocumentPicker.wrappedValue = newValue
        }
    /**
     * Set to true by the tap handler that formChecklist passes to checkList.
     */
    internal var _showFormResonse: State<Boolean>
    internal var showFormResonse: Boolean
        get() = _showFormResonse.wrappedValue
        set(newValue) {
            _showFormResonse.wrappedValue = newValue
        }
    internal val iconNames: Dictionary<String, String> = dictionaryOf(Tuple2("photo", "icon_photo"), Tuple2("asset", "icon_asset_map"), Tuple2("document", "icon_document"), Tuple2("form", "icon_form"), Tuple2("todo", "icon_checklist"))
    /**
     * Only the private constructor accepts attachments, so through the public constructor this
     * starts as an empty array.
     */
    private var attachmentsState: State<Array<Attachment>>
    internal var attachments: Array<Attachment>
        get() = attachmentsState.wrappedValue.sref({ this.attachments = it })
        set(newValue) {
            attachmentsState.wrappedValue = newValue.sref()
        }

    /**
     * The trailing privatep parameter keeps this signature apart from the public one. The default
     * formatter prints a short date with no time part.
     */
    private constructor(item: ChecklistItem, staff: Staff? = null, showCamera: Boolean = false, showDocumentPicker: Boolean = false, showFormResonse: Boolean = false, attachments: Array<Attachment> = arrayOf(), dateFormatterShort: DateFormatter = linvoke l@{ ->
        val formatter = DateFormatter()
        formatter.dateStyle = DateFormatter.Style.short_
        formatter.timeStyle = DateFormatter.Style.none
        return@l formatter
    }, privatep: Nothing? = null) {
        this._item = State<ChecklistItem>(item)
        this._staff = State<Staff?>(staff)
        this._showCamera = State<Boolean>(showCamera)
        this._showDocumentPicker = State<Boolean>(showDocumentPicker)
        this._showFormResonse = State<Boolean>(showFormResonse)
        this.attachmentsState = State<Array<Attachment>>(attachments.sref())
        this.dateFormatterShort = dateFormatterShort
    }

    /**
     * Forwards every argument except attachments, so views built this way start with no
     * attachments.
     */
    constructor(item: ChecklistItem, staff: Staff? = null, showCamera: Boolean = false, showDocumentPicker: Boolean = false, showFormResonse: Boolean = false, dateFormatterShort: DateFormatter = linvoke l@{ ->
        val formatter = DateFormatter()
        formatter.dateStyle = DateFormatter.Style.short_
        formatter.timeStyle = DateFormatter.Style.none
        return@l formatter
    }): this(item = item, staff = staff, showCamera = showCamera, showDocumentPicker = showDocumentPicker, showFormResonse = showFormResonse, dateFormatterShort = dateFormatterShort, privatep = null) {
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // On the first composition rememberSaveable stores the freshly built wrapper. On later
        // compositions it returns that first wrapper, so values set through the properties survive
        // recomposition. The calls are matched by position, so their order must stay fixed.
        val remembereditem by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<ChecklistItem>, Any>) { mutableStateOf(_item) }
        _item = remembereditem
        val rememberedstaff by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Staff?>, Any>) { mutableStateOf(_staff) }
        _staff = rememberedstaff
        val rememberedshowCamera by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_showCamera) }
        _showCamera = rememberedshowCamera
        val rememberedshowDocumentPicker by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_showDocumentPicker) }
        _showDocumentPicker = rememberedshowDocumentPicker
        val rememberedshowFormResonse by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_showFormResonse) }
        _showFormResonse = rememberedshowFormResonse
        val rememberedattachments by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Array<Attachment>>, Any>) { mutableStateOf(attachmentsState) }
        attachmentsState = rememberedattachments

        // Runs after all the swaps so that body reads the remembered wrappers.
        super.ComposeContent(composectx)
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            VStack { ->
                ComposeBuilder { composectx: ComposeContext ->
                    val jobItem = item as? JobChecklistItem
                    // If item is neither subtype, both casts give null and the VStack renders
                    // nothing but still runs setup on appear.
                    val formItem = item as? FormChecklistItem
                    if (jobItem != null) {
                        JobChecklistContent(owner = this, item = jobItem)(composectx)
                    } else if (formItem != null) {
                        FormChecklistContent(view = this, item = formItem)(composectx)
                    }
                    ComposeResult.ok
                }
            }.onAppear { ->
                setup()
            }.Compose(composectx)
        }
    }

    /**
     * Builds one row: the icon, then the title, struck through when isCompleted is true, with the
     * caption below it only when secondaryText is non-null. A tap calls onPress if one was given
     * and otherwise does nothing.
     */
    internal fun checkList(text: String, secondaryText: String? = null, isCompleted: Boolean, icon: String, onPress: (() -> Unit)? = null): View {
        return HStack { ->
            ComposeBuilder { composectx: ComposeContext ->
                Image(icon).Compose(composectx)
                VStack(alignment = HorizontalAlignment.leading) { ->
                    ComposeBuilder { composectx: ComposeContext ->
                        Text(verbatim = text).strikethrough(isCompleted).Compose(composectx)
                        if (secondaryText != null) {
                            Text(verbatim = secondaryText).font(Font.caption).Compose(composectx)
                        }
                        ComposeResult.ok
                    }
                }.Compose(composectx)
                ComposeResult.ok
            }
        }.onTapGesture { _ -> onPress?.invoke() }
    }

    internal fun formChecklist(item: FormChecklistItem): View {
        return VStack { ->
            ComposeBuilder { composectx: ComposeContext ->
                val formResponse = item.formResponse
                // The row counts as completed exactly when the item has a formResponse, and the
                // caption uses that response's timestamp. Tapping sets showFormResonse.
                checkList(text = item.form.name ?: "", secondaryText = formResponse?.let { getSecondaryText(staffUniqueName = staff?.uniqueName ?: "", completedAt = it.timestamp) }, isCompleted = formResponse != null, icon = iconNames["form"] ?: "", onPress = { showFormResonse = true }).Compose(composectx)
                ComposeResult.ok
            }
        }
    }

    internal fun jobChecklist(item: JobChecklistItem): View {
        return VStack { ->
            ComposeBuilder { composectx: ComposeContext ->
                val jobCheckList = item.jobCheckList
                // Completion is judged only by whether a completing staff uuid is present, not by
                // the timestamp. Without a timestamp the caption just omits the date.
                val isCompleted = jobCheckList.completed_by_staff_uuid != null
                // No onPress is passed, so tapping a job row does nothing.
                checkList(text = jobCheckList.name ?: "", secondaryText = if (isCompleted) getSecondaryText(staffUniqueName = staff?.uniqueName ?: "", completedAt = jobCheckList.completed_timestamp) else null, isCompleted = isCompleted, icon = iconNames["todo"] ?: "").Compose(composectx)
                ComposeResult.ok
            }
        }
    }

    /**
     * The setter brackets the assignment with willmutate and didmutate so the struct's mutation
     * tracking sees the change.
     */
    internal var dateFormatterShort: DateFormatter = DateFormatter()
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    internal fun getCompletedByText(completedAt: Date?): String {
        // A null date gives "". Otherwise a formatted date such as "X" becomes " on X", ready to
        // append.
        return completedAt?.let { dateFormatterShort.string(from = it) }?.let { " " + "on" + " " + it } ?: ""
    }

    internal fun getSecondaryText(staffUniqueName: String, completedAt: Date?): String {
        // For staff name "A" and a date formatted as "X" this yields "Completed by A on X", and
        // with no date just "Completed by A". An absent staff reaches here as an empty name.
        return "Completed" + " " + "by" + " " + staffUniqueName + getCompletedByText(completedAt = completedAt)
    }

    internal fun setCompletedByStaff()
    {
        // Reads jobCheckList through the base ChecklistItem type, so this runs for every kind of
        // item.
        val tmpStaff = Staff(uuid = item.jobCheckList.completed_by_staff_uuid)

        try {
            // Any error thrown by getData is discarded and the Staff is stored anyway, holding
            // whatever was loaded beyond its uuid.
            tmpStaff.getData()
        } catch (e: Throwable) {
        }

        this.staff = tmpStaff
    }

    internal fun setup()
    {

        // Runs first for every item kind, before the form-specific lookup below.
        setCompletedByStaff()

         when(val tmpItem = item) {
             is JobChecklistItem -> {}
             is FormChecklistItem -> {
                 val tmpForm = tmpItem.form
                 // The three field filters narrow the search to responses about this job,
                 // identified by jobUUID, and to this form. A form without a uuid is filtered with
                 // an empty string.
                 val filter = ObjectFilter()

                 filter.setFieldFilter("regarding_object", "job")
                 filter.setFieldFilter("regarding_object_uuid", tmpItem.jobUUID)
                 filter.setFieldFilter("form_uuid", tmpForm.uuid?.toStringValue() ?: "")

                 // If no response is both active and complete, first yields null. formResponse
                 // then becomes null and the row shows as not completed. Responses with no
                 // timestamp sort as distantPast, so they come last.
                 val tmpFormResponses = FormResponse.recordSearch(filter)

                // Loads each found response's data before filtering, and ignores errors, so the
                // active and form_incomplete checks use whatever data loaded.
                for (tmpFormResponse in tmpFormResponses.sref()) {
                    try {
                        tmpFormResponse.getData()
                    } catch (e: Throwable) {
                    }
                }

                // Newest active, completed response first
                tmpItem.formResponse = tmpFormResponses.filter({ tmpFormResponse ->
                    (tmpFormResponse.active && !tmpFormResponse.form_incomplete)
                        }).sorted({ a, b ->
                            (a.timestamp ?: Date.distantPast) > (b.timestamp ?: Date.distantPast)
                            }).first

            }
            else -> {}
         }
    }

    /**
     * Wraps the source view's current values in new State objects, so the copy's state is not
     * shared with the original's wrappers.
     */
    private constructor(copy: MutableStruct) {
        @Suppress("NAME_SHADOWING", "UNCHECKED_CAST") val copy = copy as CheckListItemView
        this._item = State<ChecklistItem>(copy.item)
        this._staff = State<Staff?>(copy.staff)
        this._showCamera = State<Boolean>(copy.showCamera)
        this._showDocumentPicker = State<Boolean>(copy.showDocumentPicker)
        this._showFormResonse = State<Boolean>(copy.showFormResonse)
        this.attachmentsState = State<Array<Attachment>>(copy.attachments)
        this.dateFormatterShort = copy.dateFormatterShort
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    /**
     * Makes a value copy of this view through the copy constructor above.
     */
    override fun scopy(): MutableStruct = CheckListItemView(this as MutableStruct)
}
