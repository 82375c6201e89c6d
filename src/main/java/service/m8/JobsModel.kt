/*
 * Builds the data behind a staff member's schedule: sortModel loads scheduled job activities from
 * the start of today onward, sorts them by start time, and groups them by day into jobsList. For
 * business owners it also loads active Quote or Work Order jobs whose scheduled-until stamp has
 * passed into unscheduledJobs. Each public property reads and writes an Observed wrapper, so
 * observers see every published change. Results are assigned inside MainActor.run, and
 * boolSortModelRunning makes a call return early while a sort is already marked as running.
 */
package service.m8

import service.m8.data.Job
import service.m8.data.JobActivity
import service.m8.data.ObjectFilter
import service.m8.data.ObjectFilterSortOrder
import service.m8.data.ObjectFilterType
import service.m8.data.Staff
import service.m8.kit.DLog
import service.m8.kit.KeyValueController
import mibetec.module.AuthManager
import skip.foundation.Calendar
import skip.foundation.Date
import skip.lib.Array
import skip.lib.Async
import skip.lib.Dictionary
import skip.lib.Int
import skip.lib.MainActor
import skip.lib.arrayOf
import skip.lib.dictionaryOf
import skip.lib.mainactor
import skip.lib.setOf
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed

internal open class JobsModel: Observable {
    /**
     * Keys are local midnights from getStartOfDay; each value keeps the ascending start-time order
     * of the sorted list.
     */
    internal open var jobsList: Dictionary<Date, Array<JobListItem>>
        get() = _jobsList.wrappedValue.sref({ this.jobsList = it })
        set(newValue) {
            _jobsList.wrappedValue = newValue.sref()
        }
    internal var _jobsList: Observed<Dictionary<Date, Array<JobListItem>>> = Observed(dictionaryOf())
    internal open var unscheduledJobs: Array<JobListItem>
        get() = _unscheduledJobs.wrappedValue.sref({ this.unscheduledJobs = it })
        set(newValue) {
            _unscheduledJobs.wrappedValue = newValue.sref()
        }
    internal var _unscheduledJobs: Observed<Array<JobListItem>> = Observed(arrayOf())
    /**
     * Set to true once the scheduled list is published and never set back to false here.
     */
    internal open var boolModelSortedOnce: Boolean
        get() = _boolModelSortedOnce.wrappedValue
        set(newValue) {
            _boolModelSortedOnce.wrappedValue = newValue
        }
    internal var _boolModelSortedOnce: Observed<Boolean> = Observed(false)

    /**
     * Set to false only at the end of a full run; the unauthenticated early return leaves it
     * untouched.
     */
    internal open var boolSortModelRunning: Boolean
        get() = _boolSortModelRunning.wrappedValue
        set(newValue) {
            _boolSortModelRunning.wrappedValue = newValue
        }
    internal var _boolSortModelRunning: Observed<Boolean> = Observed(false)

    internal open suspend fun sortModel() {
        Async.run l@{
            // Keeps only the year, month, day and time zone of the date and zeroes the time, so
            // 14:30 becomes 00:00 of the same day; falls back to the input date if the calendar
            // cannot build one.
            fun getStartOfDay(date: Date): Date {
                val calendar = Calendar.current.sref()
                var comps = Calendar.current.dateComponents(setOf(Calendar.Component.year, Calendar.Component.month, Calendar.Component.day, Calendar.Component.timeZone), date)
                comps.hour = 0
                comps.minute = 0
                comps.second = 0
                return (calendar.date(comps) ?: date).sref()
            }

            // This check comes before the running flag is set, so an unauthenticated call changes
            // no state.
            if (!(MainActor.run { AuthManager.sharedInstance }).mainactor { it.authenticated }) {
                DLog("Not Sorting Model as we are NOT Authenticated")
                return@l
            }
            if (boolSortModelRunning) {
                DLog("SortModel() already running, not starting again")
                return@l
            }
            DLog("Starting JobsModel.sortModel()")
            boolSortModelRunning = true
            val sortStartTime = Date()

            var scheduledItems = arrayOf<JobListItem>()

            var smuuid = Staff.currentStaffMemberUUID()

            // Only grab scheduled jobs from the start of today onward
            val start_date = getStartOfDay(Date())
            // The three field filters are combined, so an activity must have been scheduled,
            // belong to the current staff member and start at or after today's midnight.
            var scheduledFilter = ObjectFilter()
            scheduledFilter.setFieldFilter("activity_was_scheduled", "1")
            scheduledFilter.setFieldFilter("staff_uuid", smuuid)
            scheduledFilter.setFieldFilter("start_date", ObjectFilterType.greaterThanOrEqualTo, start_date)
            for(activity in JobActivity.recordSearch(scheduledFilter)) {
                val job = Job(activity.job_uuid)
                // Errors while loading the job's data are ignored, so the item is still listed.
                try { job.data } catch(_: Throwable) { }
                scheduledItems.append(JobListItem(job = job, scheduledActivity = activity))
            }

            // Activities without a start date compare as distantPast, so they sort first and are
            // grouped under that day.
            scheduledItems = scheduledItems.sorted(by = { item1, item2 ->
                return@sorted ((item1.scheduledActivity?.start_date ?: Date.distantPast) < (item2.scheduledActivity?.start_date ?: Date.distantPast))
            })

            // Group the sorted items by the start of their scheduled day
            var jobsList = scheduledItems.reduce(into = Dictionary<Date, Array<JobListItem>>(), updateAccumulatingResult = { out, item ->
                var scheduledItemsDate = getStartOfDay((item.scheduledActivity?.start_date ?: Date.distantPast).sref())

                var currentItems = out.value[scheduledItemsDate, { arrayOf() }].sref()
                currentItems.append(item)
                out.value[scheduledItemsDate] = currentItems.sref()
            })

            // The scheduled list is published before the unscheduled query runs, so views can show
            // it sooner.
            MainActor.run {
                this.jobsList = jobsList
                this.boolModelSortedOnce = true
            }

            // Unscheduled Jobs
            var unscheduledJobs = arrayOf<JobListItem>()

            // For anyone else unscheduledJobs is published as an empty array.
            if (KeyValueController.getBoolSetting("current_user_is_business_owner", false) == true) {
                var jobsFilter = ObjectFilter()
                jobsFilter.setFieldFilter("active", true)
                jobsFilter.setFieldFilter("status", arrayOf("Quote", "Work Order"))
                jobsFilter.setFieldFilter("job_is_scheduled_until_stamp", ObjectFilterType.lessThan, Date())

                // The stored string setting, defaulting to "100", caps the search, which returns
                // the most recently edited jobs first.
                var unscheduledJobsLimit = Int(KeyValueController.getSetting("my_schedule_unscheduled_jobs_limit", "100"))
                for(job in Job.recordSearch(jobsFilter, ObjectFilterSortOrder.descending("edit_date"), unscheduledJobsLimit).sref()) {
                    unscheduledJobs.append(JobListItem(job = job, scheduledActivity = null))
                }
            }

            // Published on the main actor, as the scheduled list is above.
            MainActor.run {
                this.unscheduledJobs = unscheduledJobs
                this.boolModelSortedOnce = true
                // Clearing the flag here lets the next call run a full sort again.
                this.boolSortModelRunning = false
            }
            DLog("Sort Model took ${Date().timeIntervalSince(sortStartTime)} seconds")
        }
    }
}
