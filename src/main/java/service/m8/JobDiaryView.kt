/*
 * Builds a job's diary screen from locally stored records. On every appear, setUp empties
 * model.diaryItems and refills it from seven builders: job creation and quote approval, diary
 * messages, job activities, notes, attachments, form responses and network updates. It then sorts
 * the whole list newest first. Each builder reads jobModel.job, and most return nothing when their
 * KeyValueController switch is off. Those switches default to true. Photo and video thumbnails
 * that are not yet on disk are downloaded in the background. Their paths are applied on the main
 * queue after model.objectWillChange is sent. ComposeContent swaps each State wrapper for a
 * remembered one before the body is composed.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable

import service.m8.data.Attachment
import service.m8.data.Diary
import service.m8.data.Form
import service.m8.data.Job
import service.m8.data.FormResponse
import service.m8.data.JobActivity
import service.m8.data.NetworkRequest
import service.m8.data.NetworkUpdate
import service.m8.data.Note
import service.m8.data.ObjectFilter
import service.m8.data.SMUUID
import service.m8.data.Staff
import service.m8.kit.DLog
import service.m8.kit.EventPublisher
import service.m8.kit.KeyValueController
import service.m8.kit.objectFromJSONString
import service.m8.uikit.appTint

import skip.foundation.Calendar
import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.foundation.DispatchQueue
import skip.foundation.URL
import skip.lib.*
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.MutableStruct
import skip.lib.NullReturnException
import skip.lib.Result
import skip.lib.Tuple2
import skip.ui.*
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HorizontalAlignment
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.LocalizedStringKey
import skip.ui.State
import skip.ui.VStack
import skip.ui.View

/**
 * A view struct: the MutableStruct plumbing at the bottom of the class lets the UI layer copy it
 * and track mutations. Properties backed by State or Binding read and write through the wrapper's
 * wrappedValue. jobModel is a plain field, so its setter brackets the write with willmutate and
 * didmutate, which keeps the mutation count and the supdate callback informed when it is replaced.
 */
internal class JobDiaryView: View, MutableStruct {
    /**
     * The list the screen renders is model.diaryItems, and setUp fills it. Reads and writes go to
     * whichever State object _model currently holds.
     */
    internal var model: JobDiaryViewModel
        get() = _model.wrappedValue
        set(newValue) {
            _model.wrappedValue = newValue
        }
    /**
     * Starts as a fresh State around the constructor's model, but ComposeContent replaces it with
     * the rememberSaveable instance. After that, the constructor value only seeds the first
     * composition.
     */
    internal var _model: State<JobDiaryViewModel>
    /**
     * The default is a placeholder built from an empty Job. Both constructors overwrite it, so the
     * builders always see the caller's job.
     */
    internal var jobModel: JobViewModel = JobViewModel(JobListItem(Job(), null))
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var isPresented: Boolean
        get() = _isPresented.wrappedValue
        set(newValue) {
            _isPresented.wrappedValue = newValue
        }
    internal var _isPresented: State<Boolean>
    /**
     * Set to true by tapping a photo thumbnail. It drives the full-screen gallery cover, whose
     * onDismiss sets it back to false.
     */
    internal var isPresentingGallery: Boolean
        get() = _isPresentingGallery.wrappedValue
        set(newValue) {
            _isPresentingGallery.wrappedValue = newValue
        }
    internal var _isPresentingGallery: State<Boolean>
    /**
     * Guards the analytics event in setUp. Because it lives in remembered state, the event is sent
     * once for this remembered view rather than on every onAppear.
     */
    internal var hasDiaryViewBeenTracked: Boolean
        get() = _hasDiaryViewBeenTracked.wrappedValue
        set(newValue) {
            _hasDiaryViewBeenTracked.wrappedValue = newValue
        }
    internal var _hasDiaryViewBeenTracked: State<Boolean>

    /**
     * Points at storage owned by whoever built this view. setUp writes 0 through it each time the
     * diary is rebuilt, so the owner's value changes too.
     */
    internal var diaryItemsChanged: Int
        get() = _diaryItemsChanged.wrappedValue
        set(newValue) {
            _diaryItemsChanged.wrappedValue = newValue
        }
    internal var _diaryItemsChanged: Binding<Int>

    /**
     * The formatters are built first, then every initial value is wrapped in a new State.
     * diaryItemsChanged has no default, so every caller must pass a binding.
     */
    constructor(jobModel: JobViewModel, model: JobDiaryViewModel = JobDiaryViewModel(), isPresented: Boolean = false, isPresentingGallery: Boolean = false, hasDiaryViewBeenTracked: Boolean = false, diaryItemsChanged: Binding<Int>) {
        // Hour without leading zero, minutes, then the day-period marker. It is used by
        // getSubtitle for recent items.
        this.timeFormatter = linvoke l@{ ->
            val formatter = DateFormatter()
            formatter.dateFormat = "h:mm a"
            return@l formatter
        }
        // Day, month and two-digit year, each zero-padded and separated by slashes. getSubtitle
        // uses it for anything older than a day.
        this.dateFormatter = linvoke l@{ ->
            val formatter = DateFormatter()
            formatter.dateFormat = "dd/MM/yy"
            return@l formatter
        }
        this.jobModel = jobModel
        this._model = State(model)
        this._isPresented = State(isPresented)
        this._isPresentingGallery = State(isPresentingGallery)
        this._hasDiaryViewBeenTracked = State(hasDiaryViewBeenTracked)
        this._diaryItemsChanged = diaryItemsChanged
    }

    private val timeFormatter: DateFormatter
    private val dateFormatter: DateFormatter

    /**
     * Returns the photo, video and PDF rows for the job. jobModel.job.uuid must be non-null,
     * because the !! below throws otherwise. Photos from the same calendar day collapse into one
     * row. Each video and each kept PDF gets its own row. Each of the three sections can be
     * switched off on its own through its setting.
     */
    internal fun createAttachments(): Array<DiaryItem> {

        var diaryAttachments = arrayOf<DiaryItem>()

        val filter = ObjectFilter()
        filter.setFieldFilter("related_object", "job")
        filter.setFieldFilter("related_object_uuid", jobModel.job.uuid!!)

        // One search serves all three sections. Photos, videos and PDFs are then picked out of it
        // in memory by file type.
        val attachments = Attachment.recordSearch(filter)

        if (KeyValueController.getBoolSetting("show_jobdiary_photos", true)) {

            val attachmentPhotos = attachments.filter { it -> it.isImageFileType }

            // Group the photos by the day they were taken
            val attachmentDictionary = attachmentPhotos.reduce(into = Dictionary<Date, dboItem>()) { dic, attachment ->
                val date = startOfDay(for_ = attachment.timestamp ?: Date.distantPast)
                // Returns the item already stored for that day, or a new dboItem when the day has
                // no entry yet. The item is stored back under the same key at the end of the
                // closure.
                val item: dboItem = dic.value[date, { dboItem() }]
                var url: URL? = null
                try {
                    url = URL(string = "")
                } catch (error: NullReturnException) {
                }

                item.addItem(attachment, localPath = url)

                // These fields are reassigned for every photo added to the group. The row
                // therefore carries the timestamp and creator of the last photo processed for that
                // day, in search order.
                item.date = attachment.timestamp ?: Date.distantPast
                item.heading = "Photos"
                item.owner = Staff.getStaffUniqueNameFromUUID(attachment.created_by_staff_uuid)
                item.iconName = "icon_photo"
                item.eventType = "photo"

                // When no thumbnail is on disk, it is fetched in the background. On success, the
                // work hops to the main queue and sends objectWillChange before setting the path,
                // so observers redraw with the new image. A failed download is only logged. If
                // localThumbnailFileURL throws, the path is set to null.
                if (!attachment.doesLocalThumbnailFileExist()) {
                    attachment.downloadThumbnail { result ->
                        when (result) {
                            is Result.SuccessCase -> {
                                DispatchQueue.main.async { ->
                                    // Safely update UI components on the main queue
                                    model.objectWillChange.send()
                                    item.updateLocalPath(url = try { attachment.localThumbnailFileURL } catch (error: Throwable) { null }, item = attachment)
                                }
                            }
                            is Result.FailureCase -> {
                                // associated0 is the failure value carried by the Result case.
                                DLog("Unable to download thumbnail: ${result.associated0}")
                            }
                        }
                    }
                } else {
                    item.updateLocalPath(url = try { attachment.localThumbnailFileURL } catch (error: Throwable) { null }, item = attachment)
                }
                // Stores the updated group under its day key, so the next photo from the same day
                // finds it.
                dic.value[date] = item
            }.sref()

            // add these to array
            for ((_, item) in attachmentDictionary.sref()) {
                diaryAttachments.append(item)
            }
        }

        // get the videos
        if (KeyValueController.getBoolSetting("show_jobdiary_videos", true)) {

            // Unlike photos, each video becomes its own row. The thumbnail flow is the same as for
            // photos, except that a failed download is not logged.
            val attachmentVideos = attachments.filter { it -> it.isVideoFileType }

            for (attachment in attachmentVideos.sref()) {
                val item = dboItem()
                item.addItem(attachment)
                item.date = attachment.timestamp ?: Date.distantPast
                item.heading = "Video"
                item.eventType = "video"
                item.owner = Staff.getStaffUniqueNameFromUUID(attachment.created_by_staff_uuid)
                item.iconName = "icon_video"

                // The success path sends objectWillChange on the main queue before updating the
                // path, as in the photo section.
                if (!attachment.doesLocalThumbnailFileExist()) {
                    attachment.downloadThumbnail { result ->
                        when (result) {
                            is Result.SuccessCase -> {
                                DispatchQueue.main.async { ->
                                    model.objectWillChange.send()
                                    item.updateLocalPath(url = try { attachment.localThumbnailFileURL } catch (error: Throwable) { null }, item = attachment)
                                }
                            }
                            is Result.FailureCase -> {
                            }
                        }
                    }
                } else {
                    item.updateLocalPath(url = try { attachment.localThumbnailFileURL } catch (error: Throwable) { null }, item = attachment)
                }
                diaryAttachments.append(item)
            }
        }

        if (KeyValueController.getBoolSetting("show_jobdiary_attachments", true)) {
            // The match is exact and includes the dot, so a differently cased extension is not
            // treated as a PDF.
            val attachmentPdfs = attachments.filter { it -> it.file_type == ".pdf" }

            for (attachment in attachmentPdfs.sref()) {

                // FORM-sourced PDFs are skipped whatever the settings say; form submissions are
                // listed by createFormResponse.
                if (attachment.attachment_source == "FORM") {
                    continue
                }
                // QUOTE, INVOICE and WORK_ORDER PDFs each have their own switch, defaulting to
                // true. Any other source is kept whenever the parent attachments switch is on.
                if (attachment.attachment_source == "QUOTE" && !KeyValueController.getBoolSetting("show_jobdiary_attachments_quotes", true)) {
                    continue
                }
                if (attachment.attachment_source == "INVOICE" && !KeyValueController.getBoolSetting("show_jobdiary_attachments_invoices", true)) {
                    continue
                }
                if (attachment.attachment_source == "WORK_ORDER" && !KeyValueController.getBoolSetting("show_jobdiary_attachments_work_orders", true)) {
                    continue
                }

                val item = dboItem()
                item.addItem(attachment)
                item.date = attachment.timestamp ?: Date.distantPast
                item.heading = "Attachment"
                item.eventType = "pdf"
                item.owner = Staff.getStaffUniqueNameFromUUID(attachment.created_by_staff_uuid)
                item.iconName = "icon_pdf"
                // The attachment's name becomes the row text under the "Attachment" heading.
                item.content = attachment.attachment_name
                diaryAttachments.append(item)
            }
        }

        return diaryAttachments.sref()
    }

    /**
     * Turns diary records for the job into SMS, email and customer-reply rows. It returns an empty
     * array when the job has no uuid or the email and SMS switch is off. The search filters only
     * on the uuid, so the related object type and event type are checked in memory.
     */
    internal fun createDiaryItemDiary(): Array<DiaryItem> {
        val currentJobUUID = jobModel.job.uuid

        if (currentJobUUID == null) {
            return arrayOf()
        }

        if (!KeyValueController.getBoolSetting("show_jobdiary_email_and_sms", true)) {
            return arrayOf()
        }

        var diaryItems = arrayOf<DiaryItem>()

        val filter = ObjectFilter()
        filter.setFieldFilter("related_object_uuid", currentJobUUID)
        val items = Diary.recordSearch(filter)
        for (item in items.sref()) {

            //list of events to show
            if (item.related_object.lowercased() != "job" || !arrayOf("SMSMessage", "EmailMessage", "CustomerMessage").contains(item.event_type)) {
                continue
            }

            // An entry is skipped when its JSON cannot be parsed or does not decode to a
            // string-keyed dictionary.
            val dictionary = ((try { objectFromJSONString(item.json_data) } catch (error: Throwable) { null }) as? Dictionary<String, Any>).sref()
            if (dictionary == null) {
                continue
            }

            val diaryItem: DiaryItem = BasicItem()
            var theOwner: String = ""

            // The heading names the recipient when to_title is present, for example "SMS to
            // Reception"; otherwise it reads "SMS Message".
            if (item.event_type == "SMSMessage") {
                diaryItem.iconName = "icon_sms"
                val toName = dictionary["to_title"]
                if (toName != null) {
                    val toPhone = dictionary["to_phone"].sref()
                    if (toPhone != null) {
                        val showNumber: Boolean = KeyValueController.getBoolSetting("diary_use_contact_directory", false)
                    }
                    diaryItem.heading = "SMS to ${toName}"
                } else {
                    diaryItem.heading = "SMS Message"
                }

                // The not-sent prefix appears only when "sent" is present and is the Boolean
                // false. A missing or non-Boolean value adds nothing.
                var theNote = if ((dictionary["sent"] as? Boolean) == false) "Message not sent\n" else ""

                // The recipient line and message body are added only when to_phone is a String.
                // For example, sent false, to_phone P and message M give "Message not sent\nTo:
                // P\nM". Without to_phone the content is at most the not-sent line.
                val toPhone = dictionary["to_phone"] as? String
                if (toPhone != null) {
                    val toName = dictionary["to_title"] as? String
                    if (toName != null) {
                        if (!toName.isEmpty) {
                        }
                    }
                    theNote += "To: ${toPhone}\n" + ((dictionary["message"] as? String) ?: "")
                }
                diaryItem.content = theNote
            }

            //email only
            if (item.event_type == "EmailMessage") {
                diaryItem.heading = "Email"
                diaryItem.iconName = "icon_email"

                var theNote: String = ""
                // If to_email is missing or is not an array of dictionaries, the list is empty and
                // the recipient part of the note stays blank.
                val dictionaryArray = (dictionary["to_email"] as? Array<Dictionary<String, Any>>) ?: arrayOf()
                for (dictionaryRecipient in dictionaryArray.sref()) {
                    val email = dictionaryRecipient["email"].sref()
                    // A recipient without an email key contributes nothing. One with a non-empty
                    // name is written as "email (name)".
                    if (email == null) {
                        continue
                    }
                    val name = dictionaryRecipient["name"] as? String
                    if (name != null) {
                        theNote += if (!name.isEmpty) "${email} (${name})" else "${email}"
                    } else {
                        theNote += "${email}"
                    }
                }

                val subject = dictionary["subject"] as? String ?: ""
                val message = dictionary["message"] as? String
                // The content has three parts: a "To:" line, a "Subject:" line (left blank when
                // there is no subject) and the message converted from HTML to plain text by
                // HTMLUtility.
                theNote =
                    "To: " + theNote + "\n" +
                    "Subject: " + subject + "\n" +
                    (if (message != null) HTMLUtility.getPlainTextFromHTML(message) else "")

                diaryItem.content = theNote
            }

            // Customer replies take the subject from "subject" and fall back to "strSubject". The
            // content is "Subject: S", a blank line, then the message, or just the message when
            // there is no subject. This branch never sets an owner, so theOwner stays empty.
            if (item.event_type == "CustomerMessage") {
                diaryItem.iconName = "icon_customer_reply"
                diaryItem.heading = "Customer Reply"

                val hasCustomer: Boolean = dictionary["strFrom"] as? String != null

                val subject = dictionary["subject"] as? String ?: dictionary["strSubject"] as? String
                var note = dictionary["message"] as? String ?: ""

                if (subject != null) {
                    KeyValueController.getBoolSetting("diary_use_contact_directory", true)
                }

                note = (if (subject != null) "Subject: " + subject + "\n\n" else "") + note
                diaryItem.content = note
            } else {
                // This else belongs only to the CustomerMessage check, so SMS and email rows get
                // the staff member who logged the event as owner.
                theOwner = Staff.getStaffUniqueNameFromUUID(item.event_by_staff_uuid)
            }

            // An item without a timestamp falls back to distantPast, which puts it at the bottom
            // of the newest-first list.
            diaryItem.date = item.timestamp ?: Date.distantPast
            diaryItem.owner = theOwner
            diaryItems.append(diaryItem)
        }

        return diaryItems.sref()
    }

    /**
     * Always returns a "Job Created" row dated from job.date. A "Quote Approved" status row is
     * added only when the status-changes switch is on and the job has both a quote_date and a
     * work_order_date. That row is dated by the work order date.
     */
    internal fun createDiaryItemJobFromJob(): Array<DiaryItem> {
        var diaryItems = arrayOf<DiaryItem>()

        val createItem: DiaryItem = BasicItem()
        createItem.iconName = "icon_generic"
        createItem.heading = "Job Created"
        // Marking the row as "Information" makes getSubtitle show a weekday instead of a clock
        // time, and it selects the first row layout in inlineBody.
        createItem.eventType = "Information"
        createItem.date = jobModel.job.date ?: Date.distantPast
        diaryItems.append(createItem)

        // add a quote approved notice if its approved
        if (KeyValueController.getBoolSetting("show_jobdiary_status_changes", true)) {
            if (jobModel.job.quote_date.sref() != null) {
                val date = jobModel.job.work_order_date.sref()
                if (date != null) {
                    val quoteItem: DiaryItem = BasicItem()
                    quoteItem.iconName = "icon_info"
                    quoteItem.heading = "Status Change"
                    quoteItem.date = date
                    quoteItem.content = "Quote Approved"
                    diaryItems.append(quoteItem)
                }
            }
        }

        return diaryItems.sref()
    }

    /**
     * Lists completed form responses for the job. Incomplete ones are filtered out before mapping,
     * and the mapping closure always returns an item, so nothing else is dropped. This function
     * needs jobModel.job.uuid to be non-null.
     */
    internal fun createFormResponse(): Array<DiaryItem> {
        if (!KeyValueController.getBoolSetting("show_jobdiary_forms", true)) {
            return arrayOf()
        }
        val filter = ObjectFilter()
        filter.setFieldFilter("regarding_object", "job")
        filter.setFieldFilter("regarding_object_uuid", jobModel.job.uuid!!.toStringValue())
        return FormResponse.recordSearch(filter).filter { it -> !it.form_incomplete }.compactMap l@{ formResponse ->
            val form: Form = Form(formResponse.form_uuid)
            try {
                form.getData()
            } catch (error: Throwable) {
            }
            val item = dboItem()
            item.addItem(formResponse)
            item.iconName = "icon_form"
            item.eventType = "form_response"
            item.date = formResponse.timestamp ?: Date.distantPast
            item.heading = "Form"
            item.content = form.name
            item.owner = Staff.getStaffUniqueNameFromUUID(formResponse.form_by_staff_uuid)
            return@l item
        }
    }

    /**
     * Builds rows for scheduled and recorded job activities. Scheduled activities that share a
     * start date, end date and job uuid merge into one "Job Scheduled" row listing every assigned
     * staff member. Each recorded activity becomes its own "Check In" row with total and travel
     * time. Dictionaries are collected first and converted into BasicItem rows at the end.
     */
    internal fun createJobActivityDiaryItems(): Array<DiaryItem> {
        if (!KeyValueController.getBoolSetting("show_jobdiary_bookings", true)) {
            return arrayOf()
        }
        var diaryItems = arrayOf<DiaryItem>()

        // Formats a number of seconds as hh:mm:ss
        fun formatSecondsToString(sec: Double): String {
            // Worked example: 3725.9 seconds gives h=1 and a remainder of 125.9, so m=2, and s=5
            // because Int drops the fraction. The result is "01:02:05". Hours are not wrapped at
            // 24, so 90000 seconds gives "25:00:00".
            val h = Int(floor(sec / 3600.0))
            val remainder = sec - Double(h) * 3600.0
            val m = Int(floor(remainder / 60.0))
            val s = Int(remainder - Double(m) * 60.0)

            return String(format = "%02d:%02d:%02d", h, m, s)
        }

        // Get the Job Activities
        val filter = ObjectFilter()
        val uuid = jobModel.job.uuid!!.toStringValue()
        filter.setFieldFilter("job_uuid", uuid)

        // Sort newest to oldest by allocation time
        val jobActivities = JobActivity.recordSearch(filter).sorted { a, b -> (a.allocated_timestamp ?: Date.distantPast) > (b.allocated_timestamp ?: Date.distantPast) }

        // Holds the intermediate rows. Every entry has EventType, Detail, Timestamp and
        // EventOwner. Scheduled entries also carry the three grouping keys used for merging.
        var diaryItemsBasic = arrayOf<Dictionary<String, Any>>()

        for (activity in jobActivities.sref()) {

            // The scheduled check comes first, so an activity flagged as both scheduled and
            // recorded is treated as scheduled.
            if (activity.activity_was_scheduled) { // Scheduled

                var dictionary: Dictionary<String, Any> = dictionaryOf()
                var index: Int? = null

                // check if we have an event with the start/end date already
                for ((i, dict) in diaryItemsBasic.enumerated()) {
                    // The search is linear over everything collected so far. Two activities whose
                    // start dates are both missing also compare equal here, and likewise for end
                    // dates.
                    if ((dict["EventGroupingStartDate"] as? Date) == activity.start_date &&
                        (dict["EventGroupingEndDate"] as? Date) == activity.end_date &&
                        (dict["EventGroupingJobUUID"] as? String) == activity.job_uuid?.toStringValue()) {
                        // Found an existing entry, create a mutable copy
                        dictionary = diaryItemsBasic[i].sref()
                        // Remembering the index lets the merged dictionary replace the original
                        // slot below instead of being appended twice.
                        index = i
                        break
                    }
                }

                // If no matching entry was found, create a new one
                if (index == null) {
                    dictionary["EventType"] = "JobActivity"
                    dictionary["EventGroupingStartDate"] = activity.start_date.sref()
                    dictionary["EventGroupingEndDate"] = activity.end_date.sref()
                    dictionary["EventGroupingJobUUID"] = activity.job_uuid?.toStringValue()
                    dictionary["StaffMemberUUIDs"] = arrayOf<String>().sref()
                }

                // Append to the StaffMemberUUIDs array
                var staffUUIDs = (dictionary["StaffMemberUUIDs"] as? Array<String> ?: arrayOf<String>()).sref()
                // Duplicates are not removed, so a staff member with two activities in the same
                // slot is listed twice. A missing staff uuid adds an empty string.
                staffUUIDs.append(activity.staff_uuid?.toStringValue() ?: "")
                dictionary["StaffMemberUUIDs"] = staffUUIDs.sref()

                // The owner is the staff member who allocated the activity
                dictionary["EventOwner"] = Staff.getStaffUniqueNameFromUUID(activity.allocated_by_staff_uuid)
                val staffMemberUUIDs = dictionary["StaffMemberUUIDs"] as? Array<String> ?: arrayOf<String>()
                // The detail is recomputed from the whole accumulated list each time, so after
                // merging staff A and then B it covers both. The result reads "<group name> on
                // <start>".
                var theDetail = Staff.getStaffGroupNameForUUIDs(staffMemberUUIDs.map { it -> SMUUID(it) })

                // Format the activity times
                val formatter = DateFormatter()
                // 12-hour time with its marker, so for example 14:30 is shown as "2:30 PM".
                formatter.dateFormat = "yyyy-MM-dd h:mm a"
                // A missing start date gives an empty string, so the detail becomes "<group name>
                // on " or, when there is no group name, just the empty date.
                val activityDate = activity.start_date.optionalmap { it -> formatter.string(from = it) } ?: ""

                if (theDetail.isEmpty) {
                    theDetail = activityDate
                } else {
                    theDetail = "${theDetail} on ${activityDate}"
                }
                dictionary["Detail"] = theDetail
                // This is also overwritten on each merge. With the newest-first order above, a
                // merged row ends up with the oldest allocation time in its group.
                dictionary["Timestamp"] = activity.allocated_timestamp.sref()

                // Update basic items
                if (index != null) {
                    diaryItemsBasic[index] = dictionary.sref()
                } else {
                    diaryItemsBasic.append(dictionary)
                }

            } else if (activity.activity_was_recorded) {

                // If there's no end date, leave it out
                val endDate = activity.end_date.sref()
                if (endDate == null) {
                    continue
                }
                // If there's no start date, leave it out
                val startDate = activity.start_date.sref()
                if (startDate == null) {
                    continue
                }
                // An end date at or before the reference date is treated as unset and skipped.
                if (endDate.timeIntervalSinceReferenceDate <= 0.0) {
                    continue
                }

                val staff = Staff.getStaffUniqueNameFromUUID(activity.staff_uuid)
                // Total time is end minus start, so a 09:00 to 10:30 visit reads "Total Time:
                // 01:30:00". A travel line is added only for a positive travel time.
                var detailString = "Total Time: " + formatSecondsToString(endDate.timeIntervalSince(startDate))
                if (activity.travel_time_in_seconds > 0.0) {
                    detailString += "\nTravel Time: " + formatSecondsToString(activity.travel_time_in_seconds)
                }

                var dictionary: Dictionary<String, Any> = dictionaryOf()
                // Check-ins are dated by their start time and owned by the staff member who did
                // the work, not by whoever allocated it.
                dictionary["EventType"] = "CheckIn"
                dictionary["Detail"] = detailString
                dictionary["Timestamp"] = startDate.sref()
                dictionary["EventOwner"] = staff
                diaryItemsBasic.append(dictionary)
            }
        }

        for (item in diaryItemsBasic.sref()) {
            val diaryItem: DiaryItem = BasicItem()

            val type = item["EventType"] as? String
            if (type != null) {
                // Any EventType other than "CheckIn" is shown as "Job Scheduled" with the schedule
                // icon. In this function that means the "JobActivity" entries. eventType is not
                // set on these rows, so inlineBody draws them with the general layout.
                diaryItem.heading = if (type == "CheckIn") "Check In" else "Job Scheduled"
                diaryItem.iconName = if (type == "CheckIn") "icon_dualarrow" else "icon_schedule"
            } else {
                diaryItem.heading = "Event"
            }

            // A row without a timestamp falls back to distantPast and sorts to the bottom.
            diaryItem.date = item["Timestamp"] as? Date ?: Date.distantPast
            diaryItem.content = item["Detail"] as? String
            diaryItem.owner = item["EventOwner"] as? String
            diaryItems.append(diaryItem)
        }

        return diaryItems.sref()
    }

    /**
     * Lists note-type updates on the job's active network request. It returns nothing when the
     * switch is off or the job has no active request. Entries of other types and entries with
     * empty content are dropped before any loading happens.
     */
    internal fun createNetworkUpdate(): Array<DiaryItem> {
        if (!KeyValueController.getBoolSetting("show_jobdiary_networkrequests", true)) {
            return arrayOf()
        }
        val activeNetworkRequestUUID = jobModel.job.active_network_request_uuid
        if (activeNetworkRequestUUID == null) {
            return arrayOf()
        }
        val filter = ObjectFilter()
        filter.setFieldFilter("network_request_uuid", activeNetworkRequestUUID)
        return NetworkUpdate.recordSearch(filter).compactMap l@{ entry ->
            if (entry.update_type != "note") {
                return@l null
            }
            if (entry.content.isEmpty) {
                return@l null
            }
            try {
                // Load errors for the entry and its request are swallowed. The row is still built
                // unless the request JSON cannot be read.
                entry.getData()
            } catch (error: Throwable) {
            }
            // Each entry loads the NetworkRequest named by its own network_request_uuid.
            val networkRequest = NetworkRequest(entry.network_request_uuid)
            try {
                networkRequest.getData()
            } catch (error: Throwable) {
            }
            val dictionary = ((try { objectFromJSONString(networkRequest.json_request) } catch (error: Throwable) { null }) as? Dictionary<String, Any>).sref()
            if (dictionary == null) {
                return@l null
            }
            // Direction comes from comparing the entry's sender network uuid, as a string, with
            // fromNetworkUUID in the request JSON. A match reads "Message from", anything else
            // "Message to", and both use networkFromName. When both values are missing they
            // compare equal, giving "Message from".
            val message = if (entry.from_network_uuid?.toStringValue() == dictionary["fromNetworkUUID"] as? String) {
                "Message from " + networkRequest.networkFromName
            } else {
                "Message to " + networkRequest.networkFromName
            }
            val item: DiaryItem = BasicItem()
            item.iconName = "icon_sms"
            item.eventType = "network_update"
            // A missing create date falls back to distantPast.
            item.date = entry.create_date ?: Date.distantPast
            item.heading = message
            item.content = entry.content
            item.owner = Staff.getStaffUniqueNameFromUUID(entry.create_by_staff_uuid)
            return@l item
        }
    }

    /**
     * Turns every note on the job into a row, since the mapping closure never returns null. Rows
     * are dated by the note's edit date, so an edited note moves up the list. The owner comes from
     * the note itself rather than a staff lookup. The job uuid must be non-null.
     */
    internal fun createNoteDiaryItems(): Array<DiaryItem> {
        if (!KeyValueController.getBoolSetting("show_jobdiary_notes", true)) {
            return arrayOf()
        }

        val filter = ObjectFilter()
        filter.setFieldFilter("related_object", "job")
        filter.setFieldFilter("related_object_uuid", jobModel.job.uuid!!.toStringValue())

        return Note.recordSearch(filter).compactMap l@{ note ->
            val diaryItem: dboItem = dboItem()
            diaryItem.iconName = "icon_note"
            diaryItem.addItem(note)
            diaryItem.date = note.edit_date ?: Date.distantPast
            diaryItem.heading = "Note"
            diaryItem.eventType = "note"
            diaryItem.owner = note.getEventOwner()
            return@l diaryItem
        }
    }

    /**
     * Picks the time text shown beside a row's heading. The default is the clock time.
     * "Information" rows switch to the weekday name. Anything dated more than 24 hours before now
     * switches to the short date, which overrides both. For example, an item from 30 hours ago
     * shows its date, while one from 3 hours ago shows its time. A non-empty owner is prefixed as
     * "owner • time".
     */
    internal fun getSubtitle(item: DiaryItem): String {
        var timestr = timeFormatter.string(from = item.date)
        if (item.eventType == "Information") {
            // A new formatter is built on each call for Information rows. The shared formatters
            // only cover the time and the short date.
            val formatter = DateFormatter()
            formatter.dateFormat = "EEEE"
            timestr = formatter.string(from = item.date)
        }
        // 24 × 60 × 60 = 86400 seconds back from the current moment, a rolling window rather than
        // the calendar day.
        if (item.date < Date().addingTimeInterval(-24.0 * 60.0 * 60.0)) {
            timestr = dateFormatter.string(from = item.date)
        }
        val owner = item.owner
        return if (owner != null && !owner.isEmpty) {
            owner + " • " + timestr
        } else {
            timestr
        }
    }

    /**
     * Runs before the body on each composition. Each State is replaced by the instance kept by
     * rememberSaveable, seeded the first time from the constructor's State. Values therefore
     * survive recomposition and saved-state restore. Skipping a swap would make that property
     * reset whenever the view struct is rebuilt.
     */
    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun ComposeContent(composectx: ComposeContext) {
        val rememberedmodel by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<JobDiaryViewModel>, Any>) { mutableStateOf(_model) }
        _model = rememberedmodel

        val rememberedisPresented by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isPresented) }
        _isPresented = rememberedisPresented

        val rememberedisPresentingGallery by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isPresentingGallery) }
        _isPresentingGallery = rememberedisPresentingGallery

        val rememberedhasDiaryViewBeenTracked by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_hasDiaryViewBeenTracked) }
        _hasDiaryViewBeenTracked = rememberedhasDiaryViewBeenTracked

        // Called only after all four swaps, so the body reads the remembered values.
        super.ComposeContent(composectx)
    }

    /** The diary list (JobDiaryViewBodyContent), rebuilt from local records on every appear. */
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            ComposeBuilder { composectx: ComposeContext -> JobDiaryViewBodyContent(this)(composectx) }
            .navigationTitle(LocalizedStringKey(stringLiteral = "Diary"))
            .listStyle(ListStyle.plain)
            .onAppear { -> setUp() }.Compose(composectx)
        }
    }

    /**
     * Lays out model.diaryItems as a plain list and picks the row layout by eventType.
     * "Information" rows show icon, heading, subtitle and optional text. "photo" rows add a
     * thumbnail strip that opens the gallery. "video" rows add thumbnails linking to a player.
     * Every other row shows heading, subtitle and text with a context menu.
     */
    @Suppress("unused")
    private fun inlineBody(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            VStack(alignment = HorizontalAlignment.leading) { ->
                ComposeBuilder { composectx: ComposeContext ->
                    List { ->
                        ComposeBuilder { composectx: ComposeContext ->
                            ForEach(model.diaryItems) { item ->
                                ComposeBuilder { composectx: ComposeContext ->
                                    VStack { ->
                                        ComposeBuilder { composectx: ComposeContext ->
                                            if (item.eventType == "Information") {
                                                // Every layout loads its icon from
                                                // AppDelegate.ASSET_PATH plus iconName plus ".png".
                                                // While loading, a progress indicator fills the same
                                                // 15-point box.
                                                HStack { ->
                                                    ComposeBuilder { composectx: ComposeContext ->
                                                        LazyImage(url = URL(fileURLWithPath = (AppDelegate.ASSET_PATH + item.iconName + ".png"))) { reader ->
                                                            ComposeBuilder { composectx: ComposeContext ->
                                                                val result = reader.image
                                                                if (result != null) {
                                                                    result.resizable().scaledToFit().frame(maxWidth = 15.0, maxHeight = 15.0).Compose(composectx)
                                                                } else if (reader.isLoading) {
                                                                    ProgressView().frame(maxWidth = 15.0, maxHeight = 15.0).Compose(composectx)
                                                                } else {
                                                                    Image(systemName = "").frame(maxWidth = 20.0, maxHeight = 20.0).Compose(composectx)
                                                                }
                                                                ComposeResult.ok
                                                            }
                                                        }.foregroundStyle(Color.appTint).Compose(composectx)
                                                        VStack(spacing = 2.0) { ->
                                                            ComposeBuilder { composectx: ComposeContext ->
                                                                HStack { ->
                                                                    ComposeBuilder { composectx: ComposeContext ->
                                                                        Text(item.heading)
                                                                            .font(Font.headline).Compose(composectx)
                                                                        Spacer().Compose(composectx)
                                                                        Text(getSubtitle(item = item))
                                                                            .font(Font.subheadline)
                                                                            .foregroundColor(Color.secondary).Compose(composectx)
                                                                        ComposeResult.ok
                                                                    }
                                                                }.Compose(composectx)
                                                                val infoContent = item.content
                                                                // Information rows add a text line only when content
                                                                // is non-null; the job-created row has no content,
                                                                // so it shows a single line.
                                                                if (infoContent != null) {
                                                                    HStack { ->
                                                                        ComposeBuilder { composectx: ComposeContext ->
                                                                            Text(infoContent).Compose(composectx)
                                                                            Spacer().Compose(composectx)
                                                                            ComposeResult.ok
                                                                        }
                                                                    }.Compose(composectx)
                                                                }
                                                                ComposeResult.ok
                                                            }
                                                        }.Compose(composectx)
                                                        ComposeResult.ok
                                                    }
                                                }.padding(Edge.Set.bottom).Compose(composectx)
                                            } else if (item.eventType == "photo") {
                                                // Photo rows show no text content; the images
                                                // themselves follow in the strip below.
                                                HStack { ->
                                                    ComposeBuilder { composectx: ComposeContext ->
                                                        LazyImage(url = URL(fileURLWithPath = (AppDelegate.ASSET_PATH + item.iconName + ".png"))) { reader ->
                                                            ComposeBuilder { composectx: ComposeContext ->
                                                                val result = reader.image
                                                                if (result != null) {
                                                                    result.resizable().scaledToFit().frame(maxWidth = 15.0, maxHeight = 15.0).Compose(composectx)
                                                                } else if (reader.isLoading) {
                                                                    ProgressView().frame(maxWidth = 15.0, maxHeight = 15.0).Compose(composectx)
                                                                } else {
                                                                    Image(systemName = "").frame(maxWidth = 20.0, maxHeight = 20.0).Compose(composectx)
                                                                }
                                                                ComposeResult.ok
                                                            }
                                                        }
                                                        .foregroundStyle(Color.appTint).Compose(composectx)
                                                        VStack(spacing = 2.0) { ->
                                                            ComposeBuilder { composectx: ComposeContext ->
                                                                HStack { ->
                                                                    ComposeBuilder { composectx: ComposeContext ->
                                                                        Text(item.heading)
                                                                            .font(Font.headline).Compose(composectx)
                                                                        Spacer().Compose(composectx)
                                                                        Text(getSubtitle(item = item))
                                                                            .font(Font.subheadline)
                                                                            .foregroundColor(Color.secondary).Compose(composectx)
                                                                        ComposeResult.ok
                                                                    }
                                                                }.Compose(composectx)
                                                                ComposeResult.ok
                                                            }
                                                        }.Compose(composectx)
                                                        ComposeResult.ok
                                                    }
                                                }.Compose(composectx)
                                                // The strip appears only when the item holds at
                                                // least one URL. Null entries are skipped but still
                                                // count toward the indexes. The first and last
                                                // positions get 17 points of padding to inset the
                                                // strip from the screen edges.
                                                if (item.photoURLList.count > 0) {
                                                    ScrollView(Axis.Set.horizontal, showsIndicators = true) { ->
                                                        ComposeBuilder { composectx: ComposeContext ->
                                                            HStack { ->
                                                                ComposeBuilder { composectx: ComposeContext ->
                                                                    val count = item.photoURLList.count
                                                                    for ((i, u) in item.photoURLList.enumerated()) {
                                                                        if (u != null) {
                                                                            // Each thumbnail is 70 by 70, cropped to fill and
                                                                            // rounded. Any tap sets isPresentingGallery, which
                                                                            // opens the full-screen gallery.
                                                                            LazyImage(url = u) { state ->
                                                                                ComposeBuilder { composectx: ComposeContext ->
                                                                                    val image = state.image
                                                                                    if (image != null) {
                                                                                        image.resizable().scaledToFill().frame(width = 70.0, height = 70.0, alignment = Alignment.center).clipped().cornerRadius(10.0).Compose(composectx)
                                                                                    } else if (state.isLoading) {
                                                                                        ProgressView().frame(width = 70.0, height = 70.0, alignment = Alignment.center).Compose(composectx)
                                                                                    } else {
                                                                                        Image(systemName = "photo").Compose(composectx)
                                                                                    }
                                                                                    ComposeResult.ok
                                                                                }
                                                                            }.padding(Edge.Set.leading, if (i == 0) 17.0 else 0.0).padding(Edge.Set.trailing, if (i == count - 1) 17.0 else 0.0).frame(width = 70.0, height = 70.0, alignment = Alignment.center).clipped().cornerRadius(10.0).onTapGesture { _ -> isPresentingGallery = true }.Compose(composectx)
                                                                        }
                                                                    }
                                                                    ComposeResult.ok
                                                                }
                                                            }.Compose(composectx)
                                                            ComposeResult.ok
                                                        }
                                                    }.Compose(composectx)
                                                }
                                            } else if (item.eventType == "video") {
                                                HStack { ->
                                                    ComposeBuilder { composectx: ComposeContext ->
                                                        LazyImage(url = URL(fileURLWithPath = (AppDelegate.ASSET_PATH + item.iconName + ".png"))) { reader ->
                                                            ComposeBuilder { composectx: ComposeContext ->
                                                                val result = reader.image
                                                                if (result != null) {
                                                                    result.resizable().scaledToFit().frame(maxWidth = 15.0, maxHeight = 15.0).Compose(composectx)
                                                                } else if (reader.isLoading) {
                                                                    ProgressView().frame(maxWidth = 15.0, maxHeight = 15.0).Compose(composectx)
                                                                } else {
                                                                    Image(systemName = "").frame(maxWidth = 20.0, maxHeight = 20.0).Compose(composectx)
                                                                }
                                                                ComposeResult.ok
                                                            }
                                                        }.foregroundStyle(Color.appTint).Compose(composectx)
                                                        VStack(spacing = 2.0) { ->
                                                            ComposeBuilder { composectx: ComposeContext ->
                                                                HStack { ->
                                                                    ComposeBuilder { composectx: ComposeContext ->
                                                                        Text(item.heading)
                                                                            .font(Font.headline).Compose(composectx)
                                                                        Spacer().Compose(composectx)
                                                                        Text(getSubtitle(item = item))
                                                                            .font(Font.subheadline)
                                                                            .foregroundColor(Color.secondary).Compose(composectx)
                                                                        ComposeResult.ok
                                                                    }
                                                                }.Compose(composectx)
                                                                ComposeResult.ok
                                                            }
                                                        }.Compose(composectx)
                                                        ComposeResult.ok
                                                    }
                                                }.Compose(composectx)
                                                if (item.photoURLList.count > 0) {
                                                    ScrollView(Axis.Set.horizontal, showsIndicators = true) { ->
                                                        ComposeBuilder { composectx: ComposeContext ->
                                                            HStack { ->
                                                                ComposeBuilder { composectx: ComposeContext ->
                                                                    val count = item.photoURLList.count
                                                                    // Walking indices keeps photoURLList and attachments
                                                                    // aligned, so the thumbnail at position idx plays
                                                                    // attachments[idx].
                                                                    item.photoURLList.indices.forEach { idx ->
                                                                        val u = item.photoURLList[idx]
                                                                        if (u != null) {
                                                                            // The bound check means a URL with no attachment at
                                                                            // the same position is not drawn, so every link has
                                                                            // a video to open.
                                                                            if (idx < item.attachments.count) {
                                                                                NavigationLink(destination = PlayerView(item.attachments[idx])) { ->
                                                                                    ComposeBuilder { composectx: ComposeContext ->
                                                                                        LazyImage(url = u, content = { state ->
                                                                                            ComposeBuilder { composectx: ComposeContext ->
                                                                                                val image = state.image
                                                                                                if (image != null) {
                                                                                                    // All three loading states stack a white play badge
                                                                                                    // in the bottom-trailing corner, so the tile reads
                                                                                                    // as a video even before its image arrives.
                                                                                                    ZStack(alignment = Alignment.bottomTrailing) { ->
                                                                                                        ComposeBuilder { composectx: ComposeContext ->
                                                                                                            image.resizable().scaledToFill().frame(width = 70.0, height = 70.0, alignment = Alignment.center).clipped()
                                                                                                                .padding(Edge.Set.leading, if (idx == 0) 17.0 else 0.0)
                                                                                                                .padding(Edge.Set.trailing, if (idx == count - 1) 17.0 else 0.0)
                                                                                                                .frame(width = 70.0, height = 70.0, alignment = Alignment.center).clipped()
                                                                                                                .cornerRadius(10.0).Compose(composectx)

                                                                                                            Image(systemName = "play.rectangle")
                                                                                                                .renderingMode(null)
                                                                                                                .resizable().scaledToFit().frame(width = 20.0, height = 20.0, alignment = Alignment.bottomLeading)
                                                                                                                .foregroundStyle(Color.white)
                                                                                                                .clipped().padding(Edge.Set.of(Edge.Set.bottom, Edge.Set.trailing), 5.0).Compose(composectx)
                                                                                                            ComposeResult.ok
                                                                                                        }
                                                                                                    }.Compose(composectx)
                                                                                                } else if (state.isLoading) {
                                                                                                    ZStack(alignment = Alignment.bottomTrailing) { ->
                                                                                                        ComposeBuilder { composectx: ComposeContext ->
                                                                                                            ProgressView()
                                                                                                                .frame(width = 70.0, height = 70.0, alignment = Alignment.center).Compose(composectx)
                                                                                                            Image(systemName = "play.rectangle")
                                                                                                                .renderingMode(null)
                                                                                                                .resizable().scaledToFit().frame(width = 20.0, height = 20.0, alignment = Alignment.bottomLeading)
                                                                                                                .foregroundStyle(Color.white)
                                                                                                                .clipped().padding(Edge.Set.of(Edge.Set.bottom, Edge.Set.trailing), 5.0).Compose(composectx)
                                                                                                            ComposeResult.ok
                                                                                                        }
                                                                                                    }.Compose(composectx)
                                                                                                } else {
                                                                                                    ZStack(alignment = Alignment.bottomTrailing) { ->
                                                                                                        ComposeBuilder { composectx: ComposeContext ->
                                                                                                            Image(systemName = "photo")
                                                                                                                .renderingMode(null).clipped()
                                                                                                                .padding(Edge.Set.leading, if (idx == 0) 17.0 else 0.0)
                                                                                                                .padding(Edge.Set.trailing, if (idx == count - 1) 17.0 else 0.0)
                                                                                                                .frame(width = 70.0, height = 70.0, alignment = Alignment.center).clipped()
                                                                                                                .cornerRadius(10.0).Compose(composectx)
                                                                                                            Image(systemName = "play.rectangle")
                                                                                                                .renderingMode(null)
                                                                                                                .resizable().scaledToFit().offset(x = 5.0).frame(width = 20.0, height = 20.0, alignment = Alignment.bottomLeading)
                                                                                                                .foregroundStyle(Color.white)
                                                                                                                .clipped().padding(Edge.Set.of(Edge.Set.bottom, Edge.Set.trailing), 5.0).Compose(composectx)
                                                                                                            ComposeResult.ok
                                                                                                        }
                                                                                                    }.Compose(composectx)
                                                                                                }
                                                                                                ComposeResult.ok
                                                                                            }
                                                                                        }).Compose(composectx)
                                                                                        ComposeResult.ok
                                                                                    }
                                                                                }.Compose(composectx)
                                                                            }
                                                                        }
                                                                    }
                                                                    ComposeResult.ok
                                                                }
                                                            }.Compose(composectx)
                                                            ComposeResult.ok
                                                        }
                                                    }.Compose(composectx)
                                                }
                                            } else {  // This is for note, sms, pdf, form, etc...
                                                // Text rows show content, or empty text when content
                                                // is nil, under the heading and subtitle. A long
                                                // press on the text opens a context menu with two
                                                // icon buttons.
                                                HStack { ->
                                                    ComposeBuilder { composectx: ComposeContext ->
                                                        LazyImage(url = URL(fileURLWithPath = (AppDelegate.ASSET_PATH + item.iconName + ".png"))) { reader ->
                                                            ComposeBuilder { composectx: ComposeContext ->
                                                                val result = reader.image
                                                                if (result != null) {
                                                                    result.resizable().scaledToFit().frame(maxWidth = 15.0, maxHeight = 15.0).Compose(composectx)
                                                                } else if (reader.isLoading) {
                                                                    ProgressView().frame(maxWidth = 15.0, maxHeight = 15.0).Compose(composectx)
                                                                } else {
                                                                    Image(systemName = "").frame(maxWidth = 20.0, maxHeight = 20.0).Compose(composectx)
                                                                }
                                                                ComposeResult.ok
                                                            }
                                                        }.foregroundStyle(Color.appTint).Compose(composectx)
                                                        VStack(spacing = 2.0) { ->
                                                            ComposeBuilder { composectx: ComposeContext ->
                                                                HStack { ->
                                                                    ComposeBuilder { composectx: ComposeContext ->
                                                                        Text(item.heading).font(Font.headline).Compose(composectx)
                                                                        Spacer().Compose(composectx)
                                                                        Text(getSubtitle(item = item)).font(Font.subheadline).foregroundColor(Color.secondary).Compose(composectx)
                                                                        ComposeResult.ok
                                                                    }
                                                                }.Compose(composectx)
                                                                HStack { ->
                                                                    ComposeBuilder { composectx: ComposeContext ->
                                                                        Text(item.content ?: "")
                                                                            .contextMenu { ->
                                                                                ComposeBuilder { composectx: ComposeContext ->
                                                                                    Button(action = { -> }) { ->
                                                                                        ComposeBuilder { composectx: ComposeContext ->
                                                                                            HStack { ->
                                                                                                ComposeBuilder { composectx: ComposeContext ->
                                                                                                    Text("").Compose(composectx)
                                                                                                    Image(systemName = "doc.on.doc").Compose(composectx)
                                                                                                    ComposeResult.ok
                                                                                                }
                                                                                            }.Compose(composectx)
                                                                                            ComposeResult.ok
                                                                                        }
                                                                                    }.Compose(composectx)
                                                                                    Button(action = { -> }) { ->
                                                                                        ComposeBuilder { composectx: ComposeContext ->
                                                                                            HStack { ->
                                                                                                ComposeBuilder { composectx: ComposeContext ->
                                                                                                    Text("").Compose(composectx)
                                                                                                    Image(systemName = "square.and.arrow.up").Compose(composectx)
                                                                                                    ComposeResult.ok
                                                                                                }
                                                                                            }.Compose(composectx)
                                                                                            ComposeResult.ok
                                                                                        }
                                                                                    }.Compose(composectx)
                                                                                    ComposeResult.ok
                                                                                }
                                                                            }.Compose(composectx)
                                                                        ComposeResult.ok
                                                                    }
                                                                }.Compose(composectx)
                                                                Spacer().Compose(composectx)
                                                                ComposeResult.ok
                                                            }
                                                        }.Compose(composectx)
                                                        ComposeResult.ok
                                                    }
                                                }.Compose(composectx)
                                            }
                                            ComposeResult.ok
                                        }
                                    }.Compose(composectx)
                                    ComposeResult.ok
                                }
                            }.Compose(composectx)
                            ComposeResult.ok
                        }
                    }
                    .frame(maxWidth = Double.infinity, alignment = Alignment.leading)
                    .fullScreenCover(isPresented = Binding({ _isPresentingGallery.wrappedValue }, { it -> _isPresentingGallery.wrappedValue = it }), onDismiss = { -> isPresentingGallery = false }, content = { ->
                        ComposeBuilder { composectx: ComposeContext ->
                            ImageGalleryView(attachments = model.photoList, selectedIndex = 0).Compose(composectx)
                            ComposeResult.ok
                        }
                    }).Compose(composectx)
                    ComposeResult.ok
                }
            }
            .navigationTitle(LocalizedStringKey(stringLiteral = "Diary"))
            .listStyle(ListStyle.plain)
            .onAppear { -> setUp() }.Compose(composectx)
        }
    }

    /**
     * Called from onAppear, so the diary is rebuilt from local records each time the screen
     * appears. The builders run in a fixed order and are concatenated into one list. The
     * newest-first sort then decides the final order.
     */
    internal fun setUp() {
        fun startOfDay(date: Date): Date {
            val calendar = Calendar.current.sref()
            val dateFrom: Date = calendar.date(from = calendar.dateComponents(setOf(Calendar.Component.year, Calendar.Component.month, Calendar.Component.day), from = date)) ?: date
            return dateFrom.sref()
        }

        // reset the containers for the work item data
        diaryItemsChanged = 0
        // Clearing first means repeated appearances do not append a second copy of every row.
        model.diaryItems = arrayOf()

        // Builders that need the job uuid force-unwrap it, so the job must have a uuid before this
        // sequence runs past createDiaryItemDiary.
        model.diaryItems.append(contentsOf = createDiaryItemJobFromJob())
        model.diaryItems.append(contentsOf = createDiaryItemDiary())
        model.diaryItems.append(contentsOf = createJobActivityDiaryItems())
        model.diaryItems.append(contentsOf = createNoteDiaryItems())
        model.diaryItems.append(contentsOf = createAttachments())
        model.diaryItems.append(contentsOf = createFormResponse())
        model.diaryItems.append(contentsOf = createNetworkUpdate())

        // sort by date newest at the top of the list
        model.diaryItems.sort { a, b -> a.date > b.date }

        // The flag is set before sending the event, so later calls to setUp skip the event while
        // the remembered state lives.
        if (!hasDiaryViewBeenTracked) {
            hasDiaryViewBeenTracked = true
            EventPublisher.trackUserEvent("App Activity", dictionaryOf(Tuple2("Activity Type", "Job Diary Viewed")))
        }
    }

    /**
     * Uses the current calendar to drop the time of day, so 15:42 on any day becomes 00:00 local
     * time on that day. If the calendar cannot build a date from the components, the input date is
     * returned unchanged. createAttachments uses the result as the grouping key for photos.
     */
    internal fun startOfDay(for_: Date): Date {

        val calendar = Calendar.current.sref()
        val dateFrom: Date = calendar.date(from = calendar.dateComponents(setOf(Calendar.Component.year, Calendar.Component.month, Calendar.Component.day), from = for_)) ?: for_
        return dateFrom.sref()

    }

    /**
     * Used by scopy. The copy gets fresh State objects holding the current values, so its state
     * does not share wrappers with the source. It shares the binding, the job model and both
     * formatters.
     */
    private constructor(copy: MutableStruct) {
        @Suppress("NAME_SHADOWING") val copy = copy as JobDiaryView
        this.jobModel = copy.jobModel
        this._model = State(copy.model)
        this._isPresented = State(copy.isPresented)
        this._isPresentingGallery = State(copy.isPresentingGallery)
        this._hasDiaryViewBeenTracked = State(copy.hasDiaryViewBeenTracked)
        this._diaryItemsChanged = copy._diaryItemsChanged
        this.timeFormatter = copy.timeFormatter
        this.dateFormatter = copy.dateFormatter
    }

    /**
     * Part of the MutableStruct contract. supdate is notified on mutation, smutatingcount tracks
     * mutations in progress, and scopy returns a copy made by the private constructor.
     */
    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    override fun scopy(): MutableStruct = JobDiaryView(this)
}
