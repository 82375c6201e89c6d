/*
 * Wraps a job and its optional scheduled activity as one list row. Its identity is a fresh UUID
 * made per instance, so two rows built from the same job and activity still compare unequal. The
 * activity and date sit in Observed wrappers so views can track changes, and the date is seeded
 * from the activity's start date.
 */
package service.m8

import service.m8.data.Job
import service.m8.data.JobActivity
import skip.foundation.Date
import skip.foundation.UUID
import skip.lib.Hasher
import skip.lib.Identifiable
import skip.lib.InOut
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed

internal open class JobListItem : Identifiable<UUID>, Observable {
    override val id: UUID = UUID()
    internal open var scheduledActivity: JobActivity?
        get() = _scheduledActivity.wrappedValue
        set(newValue) {
            _scheduledActivity.wrappedValue = newValue
        }
    internal var _scheduledActivity: Observed<JobActivity?> = Observed(null)
    internal val job: Job
    internal open var date: Date
        get() = _date.wrappedValue.sref({ this.date = it })
        set(newValue) {
            _date.wrappedValue = newValue.sref()
        }
    internal var _date: Observed<Date>

    constructor(job: Job, scheduledActivity: JobActivity?) {
        this.job = job
        this._scheduledActivity = Observed(scheduledActivity)
        // Unscheduled items sort as if they started in the distant past
        this._date = Observed(scheduledActivity?.start_date ?: Date.distantPast)
    }

    /**
     * Equality and hashCode both rest on id alone, which keeps them consistent; the job, activity
     * and date play no part.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is JobListItem) return false
        return this.id == other.id
    }

    override fun hashCode(): Int {
        var hasher = Hasher()
        // The InOut pair lets hash(into) read and replace the local hasher before it is finalized.
        hash(into = InOut<Hasher>({ hasher }, { hasher = it }))
        return hasher.finalize()
    }

    internal open fun hash(into: InOut<Hasher>) {
        into.value.combine(id)
    }
}
