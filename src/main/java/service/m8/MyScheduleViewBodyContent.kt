/*
 * Builds the My Schedule screen: a vertical stack of schedule content, a sheet bound to the view's
 * selected job, and a toolbar showing sync progress. The sheet's visibility is driven entirely by
 * `view._selectedItem`, read and written through a `Binding`. When the screen appears, it starts
 * job sorting and a background sync, then re-sorts the jobs. It also records a one-time analytics
 * event per view instance.
 */
package service.m8

import androidx.compose.runtime.Composable
import service.m8.kit.DLog
import service.m8.kit.EventPublisher
import skip.lib.Task
import skip.lib.Tuple2
import skip.lib.dictionaryOf
import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.VStack
import skip.ui.View
import welrovex.module.BackgroundSync

internal class MyScheduleViewBodyContent(private val view: MyScheduleView) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        // The sheet is shown while the binding's getter returns a non-null `JobListItem`, and that
        // item is handed to `jobItemContent`. When the sheet sets the binding to null,
        // `selectItem` clears `_selectedItem`.
        VStack(content = { scheduleContent(view) }).sheet(item = Binding<JobListItem?>(get = { selectedItem(view) }, set = { selectItem(view, it) }), content = { jobItemContent(it) }).toolbar(content = { toolbarContent(view) }).onAppear(perform = { onAppear(view) }).Compose(composectx)

        return ComposeResult.ok
    }

    companion object {

        private fun scheduleContent(view: MyScheduleView): View {
            return ComposeBuilder { composectx: ComposeContext ->
                MyScheduleViewContent(view).content(composectx)
                ComposeResult.ok
            }
        }

        /**
         * The sheet binding reads and writes the same `wrappedValue`, so the open sheet and the
         * view's selection stay in step.
         */
        private fun selectedItem(view: MyScheduleView): JobListItem? {
            return view._selectedItem.wrappedValue
        }

        private fun selectItem(view: MyScheduleView, selectedItem: JobListItem?) {
            view._selectedItem.wrappedValue = selectedItem
        }

        private fun jobItemContent(selectedItem: JobListItem): View {
            return ComposeBuilder { composectx: ComposeContext ->
                SelectedJobNavigationContent(selectedItem).content(composectx)
                ComposeResult.ok
            }
        }

        private fun toolbarContent(view: MyScheduleView): View {
            return ComposeBuilder { composectx: ComposeContext ->
                SyncProgressContent(view).content(composectx)
                ComposeResult.ok
            }
        }

        /**
         * Runs every time the view appears, so both tasks are launched again on each appearance.
         */
        private fun onAppear(view: MyScheduleView) {
            DLog("MyScheduleView DidAppear")
            // This sort is started in its own `Task`, separate from the sync task below, so it
            // does not wait for the sync to finish.
            Task(true) {
                sortJobsModel(view)
            }
            // Sync first, then re-sort the loaded jobs
            Task(true) {
                BackgroundSync.shared.syncNow()
                view.jobsModel.sortModel()
            }
            // The flag lives on the view, so repeated appearances of the same view instance send
            // the "My Schedule" list-filter event at most once.
            if (!view.hasScheduleViewEventBeenTracked) {
                view.hasScheduleViewEventBeenTracked = true
                EventPublisher.trackUserEvent("App Activity", dictionaryOf(Tuple2("Activity Type", "Job List Filter Viewed"), Tuple2("Filter Style", "List"), Tuple2("Filter Type", "My Schedule")))
            }
        }
    }
}
