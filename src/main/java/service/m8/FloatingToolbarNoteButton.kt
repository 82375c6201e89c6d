package service.m8

import service.m8.data.Job
import skip.lib.MutableStruct
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.View

internal class FloatingToolbarNoteButton: View, MutableStruct {
    /**
     * The setter wraps each assignment in willmutate and didmutate so MutableStruct change
     * tracking sees every replacement; onDidSave uses the same pattern.
     */
    internal var job: Job = Job()
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var onDidSave: ((Job) -> Unit)? = null
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    constructor(job: Job, onDidSave: ((Job) -> Unit)? = null) {
        this.job = job
        this.onDidSave = onDidSave
    }

    /**
     * Builds a toolbar navigation link tagged "jobaction_note" whose content is
     * FloatingToolbarNoteButtonContent, given this whole struct rather than single fields.
     */
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            FloatingToolbarButtonNavigationLink("jobaction_note") { ->
                ComposeBuilder { composectx: ComposeContext -> FloatingToolbarNoteButtonContent(this@FloatingToolbarNoteButton).invoke(composectx) }
            }.Compose(composectx)
        }
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    /**
     * The copy passes the current job and callback through the constructor, which assigns both
     * through the tracked setters.
     */
    override fun scopy(): MutableStruct = FloatingToolbarNoteButton(job, onDidSave)
}
