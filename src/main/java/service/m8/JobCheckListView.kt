/*
 * Shows a job checklist's items as an editable list, with one text field bound to each item's name
 * and a toolbar button that appends a new blank item. The checklist is held in a Bindable and a
 * checklist name in a State. ComposeContent runs before body composes: it swaps that State for a
 * remembered saveable one and reads the dismiss action, so body's closures see both. When the view
 * appears, the checklist's name is copied into checkListName.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable

import service.m8.data.JobCheckListItem
import service.m8.data.JobChecklist

import skip.foundation.UUID
import skip.ui.Bindable
import skip.ui.Binding
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.DismissAction
import skip.ui.EnvironmentValues
import skip.ui.ForEach
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.State
import skip.ui.Text
import skip.ui.TextField
import skip.ui.View

internal class JobCheckListView: View {

    /**
     * All reads and writes of checklist, including the append in the add button, go through this
     * wrapper's wrappedValue.
     */
    internal var _checklist: Bindable<JobChecklist>
    internal var checklist: JobChecklist
        get() {
            return _checklist.wrappedValue
        }
        set(newValue) {
            _checklist.wrappedValue = newValue
        }

    /**
     * Starts from the constructor argument but is replaced in ComposeContent by the remembered
     * State.
     */
    internal var _checkListName: State<String>
    internal var checkListName: String
        get() {
            return _checkListName.wrappedValue
        }
        set(newValue) {
            _checkListName.wrappedValue = newValue
        }
    
    /**
     * Assigned on each composition in ComposeContent, so the add button's action, which calls it,
     * must not run before ComposeContent has composed once.
     */
    internal lateinit var dismiss: DismissAction
    
    constructor(checklist: JobChecklist, checkListName: String = "") {
        this._checklist = Bindable(checklist)
        this._checkListName = State(checkListName)
    }
    
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        // rememberSaveable returns the same State across recompositions and restores it through
        // the context's stateSaver, seeded with the constructor's State the first time.
        val rememberedcheckListName by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_checkListName) }
        this._checkListName = rememberedcheckListName
        dismiss = EnvironmentValues.shared.dismiss
        super.ComposeContent(composectx)
    }
    
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            List {
                ComposeBuilder { composectx: ComposeContext ->
                    CheckListBodyContent(this).invoke(composectx)
                    // Rows are keyed by item id, and each TextField binding writes straight into
                    // that item's name.
                    ForEach(checklist.checkListItems, id = { it.id }) { item ->
                        ComposeBuilder { composectx: ComposeContext ->
                            TextField(LocalizedStringKey(stringLiteral = "Check List Item"), text = Binding(get = { item.name }, set = { item.name = it })).Compose(composectx)

                            Spacer().Compose(composectx)
                            ComposeResult.ok
                        }
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }
            .listStyle(ListStyle.plain)
            .toolbar {
                ComposeBuilder { composectx: ComposeContext ->
                    CheckListDoneButton(this).invoke(composectx)
                    // max(by:) is given a less-than comparator, so it returns the item with the
                    // highest displayOrder, or null for an empty list, which becomes 0. Orders 1,
                    // 3, 2 give 3, so the new item gets 4; an empty list gives the first item 1.
                    Button(action = {
                        // Determine the maximum displayOrder value in the existing checklist Items
                        val maxDisplayOrder = checklist.checkListItems.max(by = { lhs, rhs -> lhs.displayOrder < rhs.displayOrder })?.displayOrder ?: 0

                        // Generate a new UUID for the new checklist Item
                        val newItemId = UUID()

                        // Create a new checklist Item with the generated UUID and increment the maximum displayOrder
                        val newItem = JobCheckListItem(id = newItemId, name = "", completed = false, displayOrder = maxDisplayOrder + 1)

                        // Append the new checklist Item to the checklist Items array
                        checklist.checkListItems.append(newItem)

                        dismiss()

                    }) {
                        ComposeBuilder { composectx: ComposeContext ->
                            Text(LocalizedStringKey(stringLiteral = "Add Checklist Item")).Compose(composectx)
                            ComposeResult.ok
                        }
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }
            .navigationTitle(LocalizedStringKey(stringLiteral = "Checklist Item"))
            .onAppear { checkListName = checklist.name }
            .Compose(composectx)
        }
    }
}
