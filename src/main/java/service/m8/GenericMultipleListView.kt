/*
 * A selection list screen that shows each item as a row, keeps the chosen item ids in a saveable
 * set seeded from each item's isSelected flag, and on Save hands the chosen items to onSave and
 * then dismisses. Select All and Deselect All appear only when isMultiSelectEnabled is true.
 * ComposeContent must run before saveAction, because it rebinds the selection state to its
 * remembered copy and sets the lateinit dismiss action.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import skip.foundation.UUID
import skip.lib.Array
import skip.lib.MutableStruct
import skip.lib.Set
import skip.lib.infinity
import skip.lib.setOf
import skip.lib.sref
import skip.ui.Alignment
import skip.ui.Button
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.DismissAction
import skip.ui.EnvironmentValues
import skip.ui.ForEach
import skip.ui.HStack
import skip.ui.Image
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.Rectangle
import skip.ui.Spacer
import skip.ui.State
import skip.ui.Text
import skip.ui.ToolbarItem
import skip.ui.ToolbarItemPlacement
import skip.ui.View

internal class GenericMultipleListView: View, MutableStruct {
    internal lateinit var dismiss: DismissAction

    /**
     * The getter hands back the set with a write-back closure, so in-place calls such as remove or
     * insert are stored again through the setter into the State and trigger recomposition.
     */
    internal var selectedIds: Set<UUID>
        get() = _selectedIds.wrappedValue.sref({ this.selectedIds = it })
        set(newValue) {
            _selectedIds.wrappedValue = newValue.sref()
        }
    /**
     * The constructor seeds this, but ComposeContent replaces it with the remembered instance, so
     * the seed only matters on first composition.
     */
    private var _selectedIds: State<Set<UUID>> = State(setOf())

    internal val items: Array<IdentifiableGenericMultipleListViewItem>
    internal val title: String
    /**
     * The setter is wrapped in willmutate and didmutate so that the struct's mutation tracking
     * sees a new callback.
     */
    internal var onSave: ((Array<IdentifiableGenericMultipleListViewItem>) -> Unit)? = null
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal val isMultiSelectEnabled: Boolean

    internal constructor(
        items: Array<IdentifiableGenericMultipleListViewItem>,
        title: String,
        isMultiSelectEnabled: Boolean = true,
        onSave: ((Array<IdentifiableGenericMultipleListViewItem>) -> Unit)? = null
    ) {
        this.items = items.sref()
        this.title = title
        this.onSave = onSave
        this.isMultiSelectEnabled = isMultiSelectEnabled
        // Start with the items that are already marked as selected
        this._selectedIds = State(Set(items.filter { it -> it.isSelected }.map { it -> it.id }))
    }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            List { ->
                ComposeBuilder { composectx: ComposeContext ->
                    ForEach(items) { item ->
                        ComposeBuilder { composectx: ComposeContext ->
                            // Each row is a button with the item's image, title and, when selected, a
                            // checkmark; tapping toggles it.
                            ItemButtonContent(this@GenericMultipleListView, item)(composectx)
                            ComposeResult.ok
                        }
                    }
                    .onDelete { indexes ->
                        indexes.forEach { index ->
                            selectedIds.remove(items[index].id)
                        }
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }.listStyle(ListStyle.plain)
                .navigationTitle(title)
                .toolbar { ->
                    ComposeBuilder { composectx: ComposeContext ->
                        if (isMultiSelectEnabled) {
                            ToolbarItem(placement = ToolbarItemPlacement.navigationBarTrailing) { ->
                                ComposeBuilder { composectx: ComposeContext ->
                                    Button("Select All") { ->
                                        selectedIds = Set(items.map { it -> it.id })
                                    }.Compose(composectx)
                                    ComposeResult.ok
                                }
                            }.Compose(composectx)
                            ToolbarItem(placement = ToolbarItemPlacement.navigationBarTrailing) { ->
                                ComposeBuilder { composectx: ComposeContext ->
                                    Button("Deselect All") { ->
                                        selectedIds.removeAll()
                                    }.Compose(composectx)
                                    ComposeResult.ok
                                }
                            }.Compose(composectx)
                        }
                        // Save is shown whether or not multi-select is enabled.
                        ToolbarItem(placement = ToolbarItemPlacement.topBarTrailing) { ->
                            ComposeBuilder { composectx: ComposeContext ->
                                Button("Save") { ->
                                    saveAction()
                                }.Compose(composectx)
                                ComposeResult.ok
                            }
                        }.Compose(composectx)
                        ComposeResult.ok
                    }
                }.Compose(composectx)
        }
    }

    @Composable
    @Suppress("UNCHECKED_CAST")
    override fun ComposeContent(composectx: ComposeContext) {
        // rememberSaveable keeps the State across recompositions and saved-state restores; on
        // first composition it stores the constructor's seeded State.
        val rememberedselectedIds by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Set<UUID>>, Any>) { mutableStateOf(_selectedIds) }
        _selectedIds = rememberedselectedIds

        // Read on every composition, so saveAction has a dismiss action to call; calling
        // saveAction before this runs throws because the field is lateinit.
        this.dismiss = EnvironmentValues.shared.dismiss

        super.ComposeContent(composectx)
    }

    internal fun saveAction() {
        // Filtering over items keeps list order, not tap order: items A, B, C with selection {C,
        // A} give [A, C]. An empty selection passes an empty array.
        val selectedItems = items.filter { it -> selectedIds.contains(it.id) }
        // A null onSave skips the callback, but the screen is still dismissed.
        onSave?.invoke(selectedItems)
        dismiss()
    }

    /**
     * Each branch mutates the returned set, and the getter's write-back closure stores the change
     * into the State.
     */
    internal fun toggleSelection(for_: UUID) {
        if (selectedIds.contains(for_)) {
            selectedIds.remove(for_)
        } else {
            selectedIds.insert(for_)
        }
    }

    /**
     * Used by scopy; the copy gets its own new State around the current selection, while items,
     * title and onSave refer to the same values as the source.
     */
    private constructor(copy: MutableStruct) {
        @Suppress("NAME_SHADOWING", "UNCHECKED_CAST") val copy = copy as GenericMultipleListView
        this._selectedIds = State(copy.selectedIds)
        this.items = copy.items
        this.title = copy.title
        this.isMultiSelectEnabled = copy.isMultiSelectEnabled
        this.onSave = copy.onSave
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    override fun scopy(): MutableStruct = GenericMultipleListView(this as MutableStruct)
}
