/*
 * A notifications screen that holds a notification feed, caches it as JSON in the caches directory
 * for each staff member, and turns notification links into job navigation.
 * requestNotificationsFromServer fetches the feed, puts it in state, writes it to the cache file
 * and reads it back, while loadNotificationsFeedFromDisk restores the cached copy on its own. A
 * tap goes through handleNotificationTap, which opens the linked job through handleNavigation or
 * calls syncJobAndNavigate for a job not stored locally. It then sets the item's read flag and
 * calls markAsRead, which rewrites the cache and tells the server. The feed, the selected job item
 * and the tracking flag live in State wrappers that ComposeContent replaces with remembered
 * saveable copies before composing.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import service.m8.data.DatabaseTransactionManagementError
import service.m8.data.Job
import service.m8.data.SMUUID
import service.m8.data.Staff
import service.m8.kit.ErrorReportController
import service.m8.kit.FileUtility
import service.m8.kit.URLPlatformRequestWithPath
import skip.foundation.Data
import skip.foundation.DateFormatter
import skip.foundation.FileManager
import skip.foundation.HTTPURLResponse
import skip.foundation.JSONDecoder
import skip.foundation.JSONEncoder
import skip.foundation.Locale
import skip.foundation.TimeZone
import skip.foundation.URL
import skip.foundation.URLRequest
import skip.foundation.URLSession
import skip.lib.Array
import skip.lib.Async
import skip.lib.Dictionary
import skip.lib.MutableStruct
import skip.lib.Task
import skip.lib.Tuple2
import skip.lib.aserror
import skip.lib.arrayOf
import skip.lib.dictionaryOf
import skip.lib.lowercased
import skip.lib.sref
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.NavigationStack
import skip.ui.State
import skip.ui.View

internal class NotificationsView: View, MutableStruct {

    /**
     * The parsing formatter is fixed to en_US_POSIX and GMT with a literal pattern, so server
     * timestamps parse the same on any device. The short formatter shows the parsed instant in the
     * device's own style, as a medium date with a short time.
     */
    constructor(notifications: Array<String> = arrayOf("Notification #1", "Notification #2"), notificationFeedData: NotificationFeedData? = null, selectedJobListItem: JobListItem? = null, hasNotificationViewEventBeenTracked: Boolean = false, stringToDateFormatter: DateFormatter = DateFormatter().apply {
        this.locale = Locale(identifier = "en_US_POSIX")
        this.timeZone = TimeZone.gmt
        this.dateFormat = "yyyy-MM-dd HH:mm:ss"
    }, dateFormatterShort: DateFormatter = DateFormatter().apply {
        this.dateStyle = DateFormatter.Style.medium
        this.timeStyle = DateFormatter.Style.short_
    }) {
        this.notifications = notifications
        this._notificationFeedData = State(notificationFeedData.sref())
        this._selectedJobListItem = State(selectedJobListItem)
        this._hasNotificationViewEventBeenTracked = State(hasNotificationViewEventBeenTracked)
        this.stringToDateFormatter = stringToDateFormatter
        this.dateFormatterShort = dateFormatterShort
    }

    /**
     * Wraps NotificationsViewBody in a NavigationStack and passes this view so the body can read
     * and change its state.
     */
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            NavigationStack { ->
                ComposeBuilder { composectx: ComposeContext ->
                    NotificationsViewBody(this)(composectx)
                }
            }.Compose(composectx)
        }
    }

    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun ComposeContent(composectx: ComposeContext) {
        // Each remembered State replaces the constructor's wrapper before super.ComposeContent
        // runs, so reads and writes during and after composition reach the instance that survives
        // recomposition and state restoration.
        val rememberedNotificationFeedData by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<NotificationFeedData?>, Any>) { mutableStateOf(_notificationFeedData) }
        _notificationFeedData = rememberedNotificationFeedData
        val rememberedSelectedJobListItem by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<JobListItem?>, Any>) { mutableStateOf(_selectedJobListItem) }
        _selectedJobListItem = rememberedSelectedJobListItem
        val rememberedHasNotificationViewEventBeenTracked by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_hasNotificationViewEventBeenTracked) }
        _hasNotificationViewEventBeenTracked = rememberedHasNotificationViewEventBeenTracked
        super.ComposeContent(composectx)
    }

    /**
     * Builds a new view from the current property values, as MutableStruct copying requires.
     */
    override fun scopy(): MutableStruct = NotificationsView(notifications, notificationFeedData, selectedJobListItem, hasNotificationViewEventBeenTracked, stringToDateFormatter, dateFormatterShort)

    internal fun handleNavigation(url: URL) {
        // The "com.servicem8" scheme is treated as "servicem8". A URL with no scheme yields "" and
        // is ignored.
        val scheme = (if (url.scheme?.lowercased() == "com.servicem8") "servicem8" else url.scheme?.lowercased()) ?: ""
        if (scheme == "servicem8") {
            val host = url.host?.lowercased() ?: ""
            // The first path component after "/" is taken as the job UUID; a URL with no path does nothing
            // even when the host matches.
            val uuidFromURL = if (url.pathComponents.count > 1) url.pathComponents[1] else null
            if ((host == "job" || host == "jobdiary") && uuidFromURL != null) {
                val uuid = SMUUID(uuidFromURL)
                try {
                    val job = Job(uuid)
                    // force read from database
                    job.data
                    // Only a job whose data loaded without throwing becomes the selection.
                    this.selectedJobListItem = JobListItem(job, null)
                } catch (unfc: DatabaseTransactionManagementError.UuidNotFoundCase) {
                    // An unknown UUID is reported, and the selection is cleared inside a Task
                    // rather than inline.
                    Task { ->
                        ErrorReportController.report("handleNavigation: job ${uuid.toStringValue()} not found for ${url.absoluteString}")
                        this.selectedJobListItem = null
                    }
                } catch (throwable: Throwable) {
                    // Any other failure is only reported and leaves the current selection as it
                    // was.
                    ErrorReportController.report(throwable.aserror())
                }
            }
        }
    }

    /**
     * A missing file or a file that does not decode leaves the in-memory feed unchanged. Decode
     * errors are reported, not thrown.
     */
    internal fun loadNotificationsFeedFromDisk() {
        val decoder = JSONDecoder()
        try {
            val localNotificationFeedFilePath: URL = this.localNotificationFeedFilePath
            if (FileUtility.fileExists(localNotificationFeedFilePath)) {
                this.notificationFeedData = decoder.decode(NotificationFeedData::class, from = Data(contentsOf = localNotificationFeedFilePath))
            }
        } catch (e: Throwable) {
            ErrorReportController.report("NotificationView.loadNotificationsFeedFromDisk: An error occurred while loading or decoding data: ${e.aserror().localizedDescription}")
        }
    }

    /**
     * Writes the current in-memory feed to the cache first, which handleNotificationTap has
     * already marked read, and then posts the event UUID to notifications_read_v1. A failure in
     * either step is reported and does not stop the other.
     */
    internal suspend fun markAsRead(eventUUID: String): Unit = Async.run { ->
        val notificationFeedData = notificationFeedData.sref()
        if (notificationFeedData != null) {
            try {
                JSONEncoder().encode(notificationFeedData).write(to = localNotificationFeedFilePath)
            } catch (e: Throwable) {
                val error = e.aserror()
                ErrorReportController.report("markAsRead: failed ${error.localizedDescription}")
            }
        }
        val queryDict = dictionaryOf(
            Tuple2("strEventUUID", eventUUID)
        )

        try {
            val request = URLRequest.URLPlatformRequestWithPath("notifications_read_v1", queryDict, false)
            // Only a thrown error is handled here. The returned data and status are not examined.
            val (data, response) = URLSession.shared.data(request)
        } catch (t: Throwable) {
            val error = t.aserror()
            ErrorReportController.report("markAsRead: Error: ${error.localizedDescription}")
        }
    }

    internal suspend fun requestNotificationsFromServer(postData: Dictionary<String, Any>? = null): Unit = Async.run { ->
        val decoder = JSONDecoder()
        try {
            // The optional postData, for example an offset body, is sent form-encoded rather than
            // as JSON.
            val (data, response) = URLSession.shared.data(URLRequest.URLPlatformRequestWithPath(strRequestName = "notifications_v1", postData = postData, shouldPostBodyAsJSON = false))
            val httpResponse = response as? HTTPURLResponse
            if (httpResponse != null) {
                // Any status other than 200 is reported and leaves both the state and the cache
                // file untouched.
                if (httpResponse.statusCode == 200) {
                    val notificationFeedData = decoder.decode(NotificationFeedData::class, from = data)
                    this.notificationFeedData = notificationFeedData
                    val outJSON = JSONEncoder().encode(notificationFeedData)
                    outJSON.write(to = this.localNotificationFeedFilePath)
                    // Reads back the file just written, so the state ends up holding what was
                    // persisted.
                    this.loadNotificationsFeedFromDisk()
                } else {
                    ErrorReportController.report("Error: Response was not an HTTP response")
                }
            } else {
                ErrorReportController.report("Error: Response was not an HTTP response")
            }
        } catch (ex: Throwable) {
            ErrorReportController.report("Error: ${ex.aserror().localizedDescription}")
        }
    }

    internal var dateFormatterShort: DateFormatter = DateFormatter()
        set(newValue) {
            // The willmutate/didmutate pair brackets each assignment so the change goes through
            // the MutableStruct mutation hooks.
            willmutate()
            field = newValue
            didmutate()
        }

    /**
     * The getter's sref callback assigns any changed value back through the setter.
     */
    internal var notifications: Array<String> = Array()
        get() = field.sref({ this.notifications = it })
        set(newValue) {
            @Suppress("NAME_SHADOWING") val newValue = newValue.sref()
            willmutate()
            field = newValue
            didmutate()
        }

    internal var stringToDateFormatter: DateFormatter = DateFormatter()
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    /**
     * Backed by _notificationFeedData, so every assignment is a State write that the composed body
     * observes.
     */
    internal var notificationFeedData: NotificationFeedData?
        get() = _notificationFeedData.wrappedValue.sref({ this.notificationFeedData = it })
        set(newValue) {
            _notificationFeedData.wrappedValue = newValue.sref()
        }
    internal var _notificationFeedData: State<NotificationFeedData?> = State(null)

    internal var selectedJobListItem: JobListItem?
        get() = _selectedJobListItem.wrappedValue
        set(newValue) {
            _selectedJobListItem.wrappedValue = newValue
        }
    internal var _selectedJobListItem: State<JobListItem?> = State(null)

    internal var hasNotificationViewEventBeenTracked: Boolean
        get() = _hasNotificationViewEventBeenTracked.wrappedValue
        set(newValue) {
            _hasNotificationViewEventBeenTracked.wrappedValue = newValue
        }
    /**
     * This property has no default, so the constructor must assign it before the view is used.
     */
    internal var _hasNotificationViewEventBeenTracked: State<Boolean>

    /** The feed's items grouped by the day of their timestamp, in feed order. */
    internal val groupedFeedByDate: kotlin.collections.List<Tuple2<String, Array<NotificationItemData>>>
        get() {
            // The day key uses a medium date with no time, so items from the same day with
            // different times share one group. The key follows the device time zone, although
            // timestamps are parsed as GMT.
            val dayFormatter = DateFormatter().apply { this.dateStyle = DateFormatter.Style.medium }
            val items = notificationFeedData?.items ?: return listOf()
            // groupBy keeps keys and items in the order they first appear. Items whose timestamp
            // does not parse all fall under the key "".
            return items.groupBy { item -> stringToDateFormatter.date(from = item.strTimestamp)?.let { dayFormatter.string(from = it) } ?: "" }
                .map { (day, dayItems) -> Tuple2(day, Array(dayItems)) }
        }

    /** The local job a notification links to (`<scheme>://job/<uuid>`), if it is stored. */
    internal fun getJob(notification: NotificationItemData): Job? {
        // A link that does not parse gives no job.
        val url = try { URL(notification.strURL) } catch (e: Throwable) { null } ?: return null
        val uuid = url.lastPathComponent
        // 36 is the length of a hyphenated UUID string, so any last path component of another
        // length is rejected before a database lookup.
        if (uuid.length != 36) {
            return null
        }
        return try {
            // Reading data makes a missing job throw here, so the function returns null instead of
            // an unloaded Job.
            Job(SMUUID(uuid)).also { it.data }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The title comes only from the message text. The job argument is not used.
     */
    internal fun getNotificationTitle(job: Job?, notification: NotificationItemData): String = notification.plainTextMessage

    internal fun getNotificationDetail(job: Job?, notification: NotificationItemData): String =
        stringToDateFormatter.date(from = notification.strTimestamp)?.let { dateFormatterShort.string(from = it) } ?: ""

    /** Opens the notification's link and marks it read, as its row does. */
    internal fun handleNotificationTap(notification: NotificationItemData) {
        val url = try { URL(notification.strURL) } catch (e: Throwable) { null }
        if (url != null) {
            // A job not stored yet is synced first.
            val uuid = url.lastPathComponent
            // A UUID-shaped link with no stored job goes to syncJobAndNavigate on the main actor.
            // Every other parsed link goes straight to handleNavigation.
            if (getJob(notification) == null && uuid.length == 36) {
                Task(isMainActor = true) {
                    syncJobAndNavigate(SMUUID(uuid), url)
                }
            } else {
                handleNavigation(url = url)
            }
        }
        // Marking as read runs even when the link did not parse. It stops if there is no feed or
        // no item with this event UUID.
        val feed = notificationFeedData ?: return
        val index = feed.items.firstIndex { it.strEventUUID == notification.strEventUUID } ?: return
        // An item that is already read triggers no cache write and no server call.
        if (feed.items[index].boolEventRead) {
            return
        }
        feed.items[index].boolEventRead = true
        // Assigning the feed back updates the State, and this happens before markAsRead, so the
        // cache file it writes already carries the read flag.
        notificationFeedData = feed
        Task(isMainActor = true) {
            markAsRead(eventUUID = notification.strEventUUID)
        }
    }

    /**
     * The offset goes into the postData of requestNotificationsFromServer.
     */
    internal fun createNotificationsAPIRequestBody(offset: Int): Dictionary<String, Any> = dictionaryOf(Tuple2("offset", offset))

    internal suspend fun refreshFeedTask(requestBody: Dictionary<String, Any>? = null) {
        // A null body requests the feed with no post data.
        requestNotificationsFromServer(requestBody)
    }

    internal val localNotificationFeedFilePath: URL
        get() =
            FileManager.default.url(FileManager.SearchPathDirectory.cachesDirectory, FileManager.SearchPathDomainMask.userDomainMask, null, false).appendingPathComponent("NotificationFeedData_" + Staff.currentStaffMemberUUID().toStringValue() + ".json")

    /**
     * These two fields are the bookkeeping that MutableStruct requires for update callbacks and
     * mutation counting.
     */
    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
}
