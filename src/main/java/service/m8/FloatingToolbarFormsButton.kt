/*
 * Shows a floating toolbar link that opens a "Forms" list built from the job view model's forms,
 * where each row leads to a form writer for that template and the current job. Nothing is drawn
 * while the forms collection is empty. As a mutable struct, each property setter wraps its write
 * in willmutate and didmutate, and scopy rebuilds the button from its current properties. Save
 * results from any writer go up through the optional onDidSave callback.
 */
package service.m8

import skip.lib.MutableStruct
import skip.lib.Tuple3
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ForEach
import skip.ui.List
import skip.ui.NavigationLink
import skip.ui.Text
import skip.ui.View

/**
 * Floating toolbar button that navigates to the job's forms.
 * Nothing is shown when the job has no forms.
 */
internal class FloatingToolbarFormsButton(viewModel: JobViewModel, onDidSave: ((Tuple3<JobForm, String, JobVM.WriterAction?>) -> Unit)? = null): View, MutableStruct {
    internal var viewModel: JobViewModel = viewModel
        set(newValue) {
            // Every write is wrapped as willmutate, then the assignment, then didmutate; a new
            // mutable property needs the same three steps or the struct's mutation hooks won't see
            // the change.
            willmutate()
            field = newValue
            didmutate()
        }
    internal var onDidSave: ((Tuple3<JobForm, String, JobVM.WriterAction?>) -> Unit)? = onDidSave
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    /**
     * When forms.count is 0, the builder composes nothing and only returns ComposeResult.ok.
     */
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            if (viewModel.forms.count > 0) {
                FloatingToolbarButtonNavigationLink("jobaction_form") {
                    ComposeBuilder { composectx: ComposeContext ->
                        List {
                            // Rows are keyed by each form's id. A template whose uuid is null is
                            // handed to the writer with an empty-string templateID.
                            ComposeBuilder { composectx: ComposeContext ->
                                ForEach(viewModel.forms, id = { it.id }) { tmpl ->
                                    ComposeBuilder { composectx: ComposeContext ->
                                        NavigationLink(destination = {
                                            ComposeBuilder { composectx: ComposeContext ->
                                                JFormWriterView(templateID = tmpl.uuid?.toStringValue() ?: "", regardingObjectUUID = viewModel.job.UUID.toStringValue(), onDidSave = { tuple ->
                                                    this.onDidSave?.invoke(tuple)
                                                }).Compose(composectx)
                                                // The property is read when a save happens, not when
                                                // the row is built, so a later change to onDidSave
                                                // still receives saves from open writers.
                                                ComposeResult.ok
                                            }
                                        }, label = {
                                            ComposeBuilder { composectx: ComposeContext ->
                                                Text(tmpl.name).Compose(composectx)
                                                ComposeResult.ok
                                            }
                                        }).Compose(composectx)
                                        ComposeResult.ok
                                    }
                                }.Compose(composectx)
                                ComposeResult.ok
                            }
                        }
                        .navigationTitle("Forms")
                        .Compose(composectx)
                        ComposeResult.ok
                    }
                }.Compose(composectx)
            }
            ComposeResult.ok
        }
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    /**
     * The copy gets the current viewModel and onDidSave, while supdate and smutatingcount start
     * over at null and 0.
     */
    override fun scopy(): MutableStruct = FloatingToolbarFormsButton(viewModel, onDidSave)
}
