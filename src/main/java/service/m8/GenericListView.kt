package service.m8

import androidx.compose.runtime.Composable
import service.m8.data.SMUUID
import skip.lib.Array
import skip.lib.MutableStruct
import skip.lib.sref
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.DismissAction
import skip.ui.EnvironmentValues
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.View

internal class GenericListView: View, MutableStruct {
    constructor(items: Array<GenericItem>, title: String, selectedItem: SMUUID? = null, onSave: ((GenericItem) -> Unit)) {
        this.items = items.sref()
        this.title = title
        this.selectedItem = selectedItem
        this.onSave = onSave
    }

        private constructor(copy: MutableStruct) {
            this.items = (copy as GenericListView).items
            this.title = copy.title
            this.selectedItem = copy.selectedItem
            this.onSave = copy.onSave
        }

        internal val items: Array<GenericItem>

        internal val title: String

        internal val selectedItem: SMUUID?

        internal var onSave: ((GenericItem) -> Unit) = { }
            set(newValue) {
                // The setter wraps the assignment in willmutate and didmutate, so replacing onSave
                // counts as a mutation of the struct, while items, title and selectedItem are vals
                // and never change after construction.
                willmutate()
                field = newValue
                didmutate()
            }

        override var smutatingcount: Int = 0
        override var supdate: ((Any) -> Unit)? = null

        /**
         * Copies go through the private constructor, which is handed this instance, so its cast to
         * GenericListView always succeeds.
         */
        override fun scopy(): MutableStruct = GenericListView(this as MutableStruct)

        override fun body(): View {
            return ComposeBuilder { composectx: ComposeContext ->
                // Each item serves as its own row identity.
                List(items, id = { it }) { item ->
                    ComposeBuilder { composectx: ComposeContext ->
                        GenericListViewSaveButton(listView = this@GenericListView, item = item).Compose(composectx)
                    }
                }.listStyle(ListStyle.plain).navigationTitle(title).Compose(composectx)
            }
        }

        /**
         * Assigned only in ComposeContent, so reading it before the view has been composed throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var dismiss: DismissAction

        @Composable
        override fun ComposeContent(composectx: ComposeContext) {
            // The dismiss action is read before super.ComposeContent composes body, so dismiss is
            // already set when the rows are built.
            this.dismiss = EnvironmentValues.shared.dismiss
            super.ComposeContent(composectx)
        }
    }
