/*
 * Shows a job's status as a 1-point-wide bar filled with the job's status color, followed by a
 * 36×36 status icon loaded from the module bundle. Assigning `job` wraps the change in
 * `willmutate` and `didmutate` calls, and `scopy` builds a new view holding the current job.
 */
package service.m8

import service.m8.data.Job
import skip.foundation.Bundle
import skip.lib.Double
import skip.lib.MutableStruct
import skip.lib.infinity
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Edge
import skip.ui.Image
import skip.ui.View
import skip.ui.ZStack

internal class JobStatusView : View, MutableStruct {
    internal var job: Job = Job()
        set(newValue) {
            // The assignment sits between `willmutate` and `didmutate`, so both hooks bracket
            // every change to `job`.
            willmutate()
            field = newValue
            didmutate()
        }

    constructor(job: Job) {
        this.job = job
    }

    override fun body(): View {
        // A 1-point width with infinite max height lets the bar stretch to whatever height its
        // container gives it.
        return ComposeBuilder { composectx: ComposeContext ->
            ZStack { ComposeBuilder { composectx: ComposeContext -> ComposeResult.ok } }
                .frame(width = 1.0)
                .frame(maxHeight = Double.infinity)
                .background {
                    ComposeBuilder { composectx: ComposeContext ->
                        job.statusColor().Compose(composectx)
                        ComposeResult.ok
                    }
                }
                .padding(Edge.Set.trailing, Double(0))
                .padding(Edge.Set.leading, Double(0))
                .padding(Edge.Set.vertical, Double(0))
                .Compose(composectx)

            // Status icon from the module bundle
            Image(job.statusImageName(), bundle = Bundle.module)
                .resizable()
                .aspectRatio(contentMode = ContentMode.fit)
                .frame(width = 36.0, height = 36.0)
                .padding(Edge.Set.horizontal, -6.0)
                .padding(Edge.Set.vertical, 4.0)
                .Compose(composectx)
            ComposeResult.ok
        }
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    /**
     * The copy is built through the constructor, which passes the job through the same setter.
     */
    override fun scopy(): MutableStruct = JobStatusView(job)
}
