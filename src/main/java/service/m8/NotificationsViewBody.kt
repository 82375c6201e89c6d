/*
 * Renders the notifications screen of a NotificationsView as a list with one section per date
 * group, where each row gets its job, title and detail from helpers on the view. Pull-to-refresh
 * builds a request body at offset 0 and passes it to refreshFeedTask. On appear the body publishes
 * a one-time analytics event, loads the feed cached on disk and then starts a refresh task. A
 * sheet bound to _selectedJobListItem shows SelectedJobNavigationContent for whichever item is
 * set, and row taps are forwarded to handleNotificationTap.
 */
package service.m8

import androidx.compose.runtime.Composable
import service.m8.kit.EventPublisher
import skip.lib.Task
import skip.lib.Tuple2
import skip.lib.dictionaryOf
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.List
import skip.ui.LocalizedStringKey
import skip.ui.Section
import skip.ui.VStack
import service.m8.data.Job
import skip.foundation.URL
import skip.ui.AsyncImage
import skip.ui.Button
import skip.ui.Circle
import skip.ui.Edge
import skip.ui.Font
import skip.ui.HStack
import skip.ui.HorizontalAlignment
import skip.ui.Text
import skip.ui.VerticalAlignment
import skip.ui.View

/**
 * Holds no state of its own; everything it shows and every action it triggers goes through the
 * wrapped view.
 */
internal class NotificationsViewBody(private val view: NotificationsView) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        VStack {
            ComposeBuilder { composectx: ComposeContext ->
                List {
                    ComposeBuilder { composectx: ComposeContext ->
                        for ((_, groupedNotifications) in view.groupedFeedByDate) {
                            // Sections are built without a header, so the date key is discarded
                            // and only the iteration order of groupedFeedByDate decides section
                            // order.
                            Section {
                                ComposeBuilder { composectx: ComposeContext ->
                                    for (notification in groupedNotifications) {
                                        // The job lookup runs per row on every recomposition; the
                                        // row's job parameter is nullable, so a row can still
                                        // render when no job matches.
                                        val job = view.getJob(notification)
                                        val itemTitle = view.getNotificationTitle(job, notification)
                                        val itemDetail = view.getNotificationDetail(job, notification)

                                        // The closure captures this iteration's notification, so
                                        // each row reports its own item to handleNotificationTap.
                                        NotificationsNotificationView(view, notification, job, itemTitle, itemDetail, action = { view.handleNotificationTap(notification) }).Compose(composectx)
                                    }
                                    ComposeResult.ok
                                }
                            }.Compose(composectx)
                        }
                        ComposeResult.ok
                    }
                }
                .refreshable {
                    // Offset 0 asks for the feed from its first item, and this explicit request
                    // body is what distinguishes the pull-to-refresh call from the argument-less
                    // one in onAppear.
                    val refreshRequest = view.createNotificationsAPIRequestBody(offset = 0)
                    view.refreshFeedTask(refreshRequest)
                }
                .Compose(composectx)
                ComposeResult.ok
            }
        }
        .navigationTitle(LocalizedStringKey("Notifications"))
        .sheet(item = Binding({ view._selectedJobListItem.wrappedValue }, { it -> view._selectedJobListItem.wrappedValue = it }), content = { item ->
            ComposeBuilder { composectx: ComposeContext ->
                SelectedJobNavigationContent(item).content(composectx)
                ComposeResult.ok
            }
        })
        .onAppear {
            // Track the opening activity only once per view
            if (!view.hasNotificationViewEventBeenTracked) {
                // The flag is set before publishing and is stored on view, so later onAppear calls
                // skip the event for as long as that view object lives.
                view.hasNotificationViewEventBeenTracked = true

                EventPublisher.trackUserEvent(
                    "App Activity",
                    dictionaryOf(Tuple2("Activity Type", "Read Notifications"))
                )
            }
            // Load the cached feed from disk, then refresh it in a main-actor task
            view.loadNotificationsFeedFromDisk()
            Task(true) {
                // Called with no request argument here, unlike pull-to-refresh, so whatever
                // request refreshFeedTask builds for itself is used.
                view.refreshFeedTask()
            }
        }
        .Compose(composectx)
        return ComposeResult.ok
    }
}

/** One notification row: icon, unread dot, [title] and [detail]; a tap runs [action]. */
internal class NotificationsNotificationView(val view: NotificationsView, val notification: NotificationItemData, val job: Job?, val title: String, val detail: String, val action: () -> Unit): View {
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        // The whole row is one Button, so a tap on the icon, the dot or either text line fires
        // action.
        Button(action = action) {
            ComposeBuilder { composectx: ComposeContext ->
                HStack(alignment = VerticalAlignment.top) {
                    // The URL is built inside try, so an icon string that fails to parse yields a
                    // null url instead of throwing out of composition; while loading, the
                    // placeholder shows NotificationProgressContent.
                    ComposeBuilder { composectx: ComposeContext ->
                        AsyncImage(url = try { URL(notification.strIconURL) } catch (e: Throwable) { null }, content = { image ->
                            ComposeBuilder { composectx: ComposeContext -> NotificationImageContent(image = image).Compose(composectx) }
                        }, placeholder = {
                            ComposeBuilder { composectx: ComposeContext -> NotificationProgressContent.Compose(composectx) }
                        }).frame(width = 24.0, height = 24.0).padding(edges = Edge.Set.horizontal, length = 2.0).Compose(composectx)
                        // The unread dot is blue when boolEventRead is false and clear when it is
                        // true, yet it always takes its 12 by 12 frame, so text lines up the same
                        // in read and unread rows.
                        Circle().fill(if (notification.boolEventRead) skip.ui.Color.clear else skip.ui.Color.blue).frame(width = 12.0, height = 12.0).Compose(composectx)
                        VStack(alignment = HorizontalAlignment.leading) {
                            ComposeBuilder { composectx: ComposeContext ->
                                Text(verbatim = title).foregroundColor(skip.ui.Color.primary).Compose(composectx)
                                // Detail is set smaller and in the secondary colour beneath the
                                // primary-coloured title.
                                Text(verbatim = detail).font(Font.caption2).foregroundColor(skip.ui.Color.secondary).Compose(composectx)
                            }
                        }.Compose(composectx)
                    }
                }.Compose(composectx)
            }
        }.Compose(composectx)
    }
}
