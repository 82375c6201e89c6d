/*
 * Drives the inbox screen. InboxView keeps the feed, a syncing flag, a sheet flag and the selected
 * item in State fields, and InboxListContent turns the feed into a list, an empty message or
 * nothing. On appear the feed is read from a cache file for the current staff member; the launch
 * task and pull-to-refresh both call requestInboxFromServer, which replaces the feed and rewrites
 * the file only on a 200 response. Tapping a row fills selectedInboxItem, opens the sheet and
 * starts markAsRead, which sets is_read locally before sending the request. ComposeContent swaps
 * each State field for its remembered copy before body runs.
 */
package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.LocalizedStringKey
import skip.ui.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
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
import skip.foundation.URL
import skip.foundation.URLRequest
import skip.foundation.URLSession
import skip.lib.Async
import skip.lib.Task
import skip.lib.aserror
import skip.lib.lowercased
import skip.lib.sref
import skip.ui.Binding
import skip.ui.Button
import skip.ui.State
import skip.ui.VStack
import skip.ui.View

// Shows the inbox records, or an empty message when there are none and no sync is running.
internal class InboxListContent(
    private val view: InboxView,
    private val composectx: ComposeContext
): Function2<Composer, Int, Any?> {
    /**
     * Every path must close each group it opened before it returns. These are the outer group, the
     * records group when records is non-null, and the branch group. The early returns close them
     * from innermost to outermost.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        composer.startReplaceableGroup(879329268)
        // This is null whenever inboxFeedData is null, which is the case before the cache has
        // loaded or a fetch has succeeded.
        val records = view.inboxFeedData?.records
        if (records != null) {
            composer.startReplaceableGroup(-167803781)
            // There are three cases. Non-empty records show the list. Empty records while not
            // syncing show "Inbox is empty.". Empty records while syncing draw nothing here,
            // because InboxSyncProgressContent above is already showing the spinner.
            if (records.count > 0) {
                composer.startReplaceableGroup(-167710657)
                // Rows are keyed by uuid, so list identity follows the item and not its position.
                // Removed items still take a key, but InboxEntryContent draws nothing for them.
                val returnResult: Any? = List(records, { it.uuid }, { item ->
                    ComposeBuilder(InboxEntryContent(item, view))
                }).listStyle(ListStyle.plain).Compose(composectx, composer, 64)
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                return returnResult
            } else if (!view.isSyncingFeed) {
                composer.startReplaceableGroup(-167102096)
                val returnResult: Any? = Text(LocalizedStringKey("Inbox is empty.")).padding().Compose(composectx, composer, 64)
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                return returnResult
            } else {
                // This empty group handles the case of an empty feed while a sync is running;
                // control falls through to the shared end and returns Unit.
                composer.startReplaceableGroup(-166910857)
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }
        } else if (!view.isSyncingFeed) {
            // Having no feed at all shows the same empty text as an empty feed, unless a sync is
            // running.
            composer.startReplaceableGroup(-166853476)
            val returnResult: Any? = Text(LocalizedStringKey("Inbox is empty.")).padding().Compose(composectx, composer, 64)
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            return returnResult
        } else {
            composer.startReplaceableGroup(-166673769)
            composer.endReplaceableGroup()
        }
        // Only the two syncing branches reach this point; it closes the outermost group.
        composer.endReplaceableGroup()
        return Unit
    }
}

/**
 * The inbox: the feed cached on disk, refreshed from `mobile_inbox_v1`; a tapped message is marked
 * read and opens in a sheet (InboxContentView).
 */
internal class InboxView: View {
    /**
     * Reads and writes pass the value through sref. The getter's callback sends any update back
     * through this setter, so changes land in _inboxFeedData.
     */
    internal var inboxFeedData: InboxFeedData?
        get() = _inboxFeedData.wrappedValue.sref({ this.inboxFeedData = it })
        set(newValue) {
            _inboxFeedData.wrappedValue = newValue.sref()
        }
    /**
     * This backing State is replaced by the remembered instance on each composition, so a
     * reference held from earlier would miss later swaps.
     */
    internal var _inboxFeedData: State<InboxFeedData?>
    /**
     * This is true from the start to the end of requestInboxFromServer. It shows the progress
     * indicator and hides the empty message.
     */
    internal var isSyncingFeed: Boolean
        get() = _isSyncingFeed.wrappedValue
        set(newValue) {
            _isSyncingFeed.wrappedValue = newValue
        }
    internal var _isSyncingFeed: State<Boolean>
    /**
     * Bound to the sheet's isPresented; a row tap sets it true, and dismissing the sheet writes
     * false back through the Binding.
     */
    internal var isShowingInboxItem: Boolean
        get() = _isShowingInboxItem.wrappedValue
        set(newValue) {
            _isShowingInboxItem.wrappedValue = newValue
        }
    internal var _isShowingInboxItem: State<Boolean>
    /**
     * A row tap assigns inboxItem and refreshInboxFeed on this model, so the sheet and its refresh
     * callback follow the last tapped row.
     */
    internal var selectedInboxItem: InboxItemViewModel
        get() = _selectedInboxItem.wrappedValue
        set(newValue) {
            _selectedInboxItem.wrappedValue = newValue
        }
    /**
     * Not a constructor parameter, so every new InboxView starts with an empty InboxItemViewModel.
     */
    internal var _selectedInboxItem: State<InboxItemViewModel> = State(InboxItemViewModel())
    /**
     * One formatter with short date and short time styles, shared by every row through
     * InboxSenderDateContent.
     */
    internal val dateFormatter = DateFormatter().apply {
        this.dateStyle = DateFormatter.Style.short_
        this.timeStyle = DateFormatter.Style.short_
    }

    constructor(inboxFeedData: InboxFeedData? = null, isSyncingFeed: Boolean = false, isShowingInboxItem: Boolean = false) {
        this._inboxFeedData = State(inboxFeedData.sref())
        this._isSyncingFeed = State(isSyncingFeed)
        this._isShowingInboxItem = State(isShowingInboxItem)
    }

    /**
     * The VStack puts the progress indicator above the list. onAppear shows the cached feed, while
     * .task and refreshable both run the same server fetch.
     */
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            VStack { ->
                ComposeBuilder { composectx: ComposeContext ->
                    ComposeBuilder(InboxSyncProgressContent(this)).Compose(composectx)
                    ComposeBuilder(InboxListBodyContent(this)).Compose(composectx)
                }
            }
            .navigationTitle("Inbox")
            .refreshable { InboxRefreshTask(this)() }
            .sheet(isPresented = Binding({ _isShowingInboxItem.wrappedValue }, { it -> _isShowingInboxItem.wrappedValue = it })) { ->
                ComposeBuilder(InboxDetailNavContent(this))
            }
            .onAppear { loadInboxFeedFromDisk() }
            .task { InboxRefreshReference(this)() }
            .Compose(composectx)
        }
    }

    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun ComposeContent(composectx: ComposeContext) {
        // Each rememberSaveable keeps the State object across recompositions and saved state.
        // Assigning it back to the backing field makes body and the content classes read the
        // remembered state, not a freshly constructed one.
        val rememberedInboxFeedData by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<InboxFeedData?>, Any>) { mutableStateOf(_inboxFeedData) }
        _inboxFeedData = rememberedInboxFeedData
        val rememberedIsSyncingFeed by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isSyncingFeed) }
        _isSyncingFeed = rememberedIsSyncingFeed
        val rememberedIsShowingInboxItem by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isShowingInboxItem) }
        _isShowingInboxItem = rememberedIsShowingInboxItem
        val rememberedSelectedInboxItem by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<InboxItemViewModel>, Any>) { mutableStateOf(_selectedInboxItem) }
        _selectedInboxItem = rememberedSelectedInboxItem
        // Runs last so that body sees all four remembered states.
        super.ComposeContent(composectx)
    }

    /** One row: tapping it opens the message and marks it read. */
    internal fun inboxListItemView(item: InboxItem): View {
        // The selection is filled before isShowingInboxItem opens the sheet, so the sheet's
        // content reads the tapped item. markAsRead runs in its own main-actor Task and does not
        // hold up the tap.
        return Button(action = { ->
            selectedInboxItem.inboxItem = item
            selectedInboxItem.refreshInboxFeed = { InboxRefreshTask(this)() }
            isShowingInboxItem = true
            Task(isMainActor = true) { -> MarkAsReadTask(this, item)() }
        }) { ->
            ComposeBuilder(InboxRowContent(item, this))
        }
    }

    /** The image name of a message type's icon. */
    internal fun getIcon(messageType: String): String {
        // The match ignores case, so "EMAIL" and "Email" both give "icon_email"; any other type
        // gives "icon_generic".
        return when (messageType.lowercased()) {
            "email" -> "icon_email"
            "sms" -> "icon_sms"
            else -> "icon_generic"
        }
    }

    /**
     * Returns without a request when no feed is loaded, no record has this uuid, or the record is
     * already read, so a second tap on the same message sends nothing.
     */
    internal suspend fun markAsRead(uuid: String) {
        val feed = inboxFeedData ?: return
        val index = feed.records.firstIndex { it.uuid == uuid } ?: return
        if (feed.records[index].is_read) {
            return
        }
        // The flag is set locally before the request, and reassigning the feed pushes it back into
        // State. The request's outcome does not undo the flag.
        feed.records[index].is_read = true
        inboxFeedData = feed
        URLRequest.markAsReadRequest(strUUID = uuid)
    }

    /**
     * A missing file is skipped without a report. A file that can't be read or decoded is reported
     * and leaves inboxFeedData unchanged.
     */
    internal fun loadInboxFeedFromDisk() {
        try {
            if (FileUtility.fileExists(localInboxFeedFilePath)) {
                this.inboxFeedData = JSONDecoder().decode(InboxFeedData::class, from = Data(contentsOf = localInboxFeedFilePath))
            }
        } catch (e: Throwable) {
            ErrorReportController.report("InboxView.loadInboxFeedFromDisk: ${e.aserror().localizedDescription}")
        }
    }

    /**
     * Errors are caught inside, so isSyncingFeed is cleared on every path. A status other than 200
     * keeps the current feed and reports the code: a 500 gives "status 500", and a response that
     * isn't HTTP gives "status null".
     */
    internal suspend fun requestInboxFromServer(): Unit = Async.run { ->
        isSyncingFeed = true
        try {
            val (data, response) = URLSession.shared.data(URLRequest.URLPlatformRequestWithPath(strRequestName = "mobile_inbox_v1"))
            // Only a 200 replaces the feed and its disk copy.
            if ((response as? HTTPURLResponse)?.statusCode == 200) {
                val inboxFeedData = JSONDecoder().decode(InboxFeedData::class, from = data)
                this.inboxFeedData = inboxFeedData
                // The cache is written only from a feed that has just decoded.
                JSONEncoder().encode(inboxFeedData).write(to = localInboxFeedFilePath)
            } else {
                ErrorReportController.report("InboxView.requestInboxFromServer: status ${(response as? HTTPURLResponse)?.statusCode}")
            }
        } catch (e: Throwable) {
            ErrorReportController.report("InboxView.requestInboxFromServer: ${e.aserror().localizedDescription}")
        }
        isSyncingFeed = false
    }

    /**
     * Recomputed on every access. The file name includes the current staff member's UUID, so each
     * staff member reads and writes a separate cache file.
     */
    internal val localInboxFeedFilePath: URL
        get() = FileManager.default.url(FileManager.SearchPathDirectory.cachesDirectory, FileManager.SearchPathDomainMask.userDomainMask, null, false).appendingPathComponent("InboxFeedData_" + Staff.currentStaffMemberUUID().toStringValue() + ".json")
}
