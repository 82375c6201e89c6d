/*
 * A list row that keeps a JobListItem in a Bindable, so model reads and writes go through one
 * shared value. It draws the item as a top-aligned horizontal stack with zero padding, with the
 * content supplied by JobListItemViewColumn. It also derives a short time string and a scheduled
 * flag from the scheduled activity's start date.
 */
package service.m8

import androidx.compose.runtime.Composable

import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.lib.Double
import skip.lib.linvoke
import skip.ui.Bindable
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.EdgeInsets
import skip.ui.HStack
import skip.ui.Image
import skip.ui.Text
import skip.ui.VerticalAlignment
import skip.ui.View

internal class JobListItemView: View {
    /**
     * Built once per view with a fixed 24-hour pattern, unlike formattedWorkOrderDate, which
     * follows the locale's short time style.
     */
    private val timeFormatter: DateFormatter = linvoke {
        DateFormatter().also {
            it.dateFormat = "HH:mm"
        }
    }

    internal var model: JobListItem
        get() = _model.wrappedValue
        set(newValue) {
            _model.wrappedValue = newValue
        }
    /**
     * Backing store for model; setting model replaces its wrappedValue rather than the Bindable
     * itself.
     */
    internal var _model: Bindable<JobListItem>

    constructor(model: JobListItem) {
        this._model = Bindable(model)
    }

    val formattedWorkOrderDate: String
        get() {
            val dateFormatter = DateFormatter().also {
                it.dateStyle = DateFormatter.Style.none
                it.timeStyle = DateFormatter.Style.short_
            }
            // A missing activity or start date falls back to distantPast, so a string is still
            // returned.
            val bookedDate: Date = model.scheduledActivity?.start_date ?: Date.distantPast
            return dateFormatter.string(bookedDate)
        }

    internal val isScheduled: Boolean
        get() {
            val bookedDate = model.scheduledActivity?.start_date
            // True only when both scheduledActivity and its start_date are non-null.
            return bookedDate !== null
        }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            HStack(alignment = VerticalAlignment.top) {
                ComposeBuilder { composectx: ComposeContext ->
                    JobListItemViewColumn(this@JobListItemView, composectx)
                    ComposeResult.ok
                }
            }
            .padding(EdgeInsets(top = Double(0), leading = Double(0), bottom = Double(0), trailing = Double(0)))
            .Compose(composectx)
        }
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        super.ComposeContent(composectx)
    }
}
