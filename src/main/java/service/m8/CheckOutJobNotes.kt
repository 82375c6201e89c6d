/*
 * Lets the user type a free-text note during check-out and save it against the coordinator's
 * current job. The body puts an editor and a finish button in a plain list, and adds a toolbar
 * "Add note" button that calls saveAction. The button is disabled while the text is empty.
 * ComposeContent runs before the body is used: it restores the text state and loads the navigation
 * coordinator from the environment. saveAction reads the job from that coordinator and then clears
 * its presented flag.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import service.m8.data.Note
import skip.lib.isEmpty
import skip.lib.sref
import skip.ui.Binding
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Environment
import skip.ui.EnvironmentValues
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.NavigationPath
import skip.ui.Spacer
import skip.ui.State
import skip.ui.ToolbarItem
import skip.ui.ToolbarItemPlacement
import skip.ui.View

internal class CheckOutJobNotes: View {
    /**
     * The public constructor at the end forwards here with text left at its empty default, so "Add
     * note" starts out disabled.
     */
    private constructor(navigationPath: Binding<NavigationPath>, text: String = "", privatep: Nothing? = null) {
        this._navigationPath = navigationPath
        this._text = State(text)
    }

    /**
     * ComposeContent sets this from the environment on each composition; saveAction reads the job
     * uuid and writes the presented flag through it.
     */
    internal var _coordinator: Environment<CheckOutWizardView.NavigationCoordinator> = Environment()
    internal var coordinator: CheckOutWizardView.NavigationCoordinator
        get() = _coordinator.wrappedValue
        set(newValue) {
            _coordinator.wrappedValue = newValue
        }
    internal var _navigationPath: Binding<NavigationPath>
    internal var navigationPath: NavigationPath
        get() = _navigationPath.wrappedValue.sref({ this.navigationPath = it })
        set(newValue) {
            _navigationPath.wrappedValue = newValue.sref()
        }
    internal var _text: State<String>
    private var text: String
        get() = _text.wrappedValue
        set(newValue) {
            _text.wrappedValue = newValue
        }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            List {
                ComposeBuilder { composectx: ComposeContext ->
                    CheckOutJobNotesEditor(this)(composectx)
                    CheckOutFinishButton(this)(composectx)
                    ComposeResult.ok
                }
            }
                .listStyle(ListStyle.plain)
                .toolbar {
                    ComposeBuilder { composectx: ComposeContext ->
                        ToolbarItem(placement = ToolbarItemPlacement.confirmationAction) {
                            ComposeBuilder { composectx: ComposeContext ->
                                Button("Add note") {
                                    saveAction()
                                }
                                .disabled(text.isEmpty).Compose(composectx)
                                Spacer().frame(width = 15.0).Compose(composectx)
                                ComposeResult.ok
                            }
                        }.Compose(composectx)
                        ComposeResult.ok
                    }
                }.Compose(composectx)
            Spacer().Compose(composectx)
            ComposeResult.ok
        }
    }

    internal fun saveAction() {
        // With empty text nothing is written, but presented is still cleared below.
        if (!text.isEmpty) {
            // If constructing a Note throws, note becomes null and the save is skipped without
            // reporting anything.
            val note = try {
                Note()
            } catch (error: Throwable) {
                null
            }
            if (note != null) {
                note.note = text
                note.related_object = "job"
                // When the coordinator has no job, the note is committed with a null related uuid.
                note.related_object_uuid = coordinator.job?.uuid
                note.commit()
            }
        }
        // This runs whether or not a note was committed.
        coordinator.presented = false
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // rememberSaveable returns the same State across recompositions, and its saver lets the
        // text outlive recreation.
        val rememberedtext by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_text) }
        // Reassigning _text makes the text getter and setter use the remembered State instead of
        // the one built in the constructor.
        _text = rememberedtext
        // The !! throws if no NavigationCoordinator object was supplied to the environment.
        _coordinator.wrappedValue = EnvironmentValues.shared.environmentObject(type = CheckOutWizardView.NavigationCoordinator::class)!!
        super.ComposeContent(composectx)
    }

    constructor(navigationPath: Binding<NavigationPath>): this(navigationPath = navigationPath, privatep = null)
}
