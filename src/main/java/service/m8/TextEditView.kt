/*
 * Shows a text-editing screen: one outlined text field plus a toolbar with a cancel button and a
 * save button. The field starts out holding the placeholder, and it also uses the placeholder as
 * its label. ComposeContent ties the edited text to saveable state and picks up the dismiss action
 * before the body is built. Saving closes the screen and then hands the current text to onSave.
 * Copies made through MutableStruct get their own text state.
 */
package service.m8

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import skip.lib.MutableStruct
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.DismissAction
import skip.ui.EnvironmentValues
import skip.ui.Image
import skip.ui.State
import skip.ui.ToolbarItem
import skip.ui.ToolbarItemPlacement
import skip.ui.VStack
import skip.ui.View

internal class TextEditView: View, MutableStruct{
    @Composable override fun ComposeContent(composectx: ComposeContext) {
        // Keep the edited text across recompositions and configuration changes
        val rememberedtext by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<String>, Any>) { mutableStateOf(_text) }
        // Swapping in the remembered State makes the text getter and setter use the saveable
        // state, so edits survive recomposition.
        _text = rememberedtext
        // dismiss is lateinit and set only here, so any dismiss call must come after
        // ComposeContent has run.
        dismiss = EnvironmentValues.shared.dismiss
        super.ComposeContent(composectx)
    }
    internal var onSave:((String) -> (Unit))? = null
        set(newValue) {
            // The assignment is wrapped in the MutableStruct mutation hooks.
            willmutate()
            field = newValue
            didmutate()
        }
    /**
     * Closes the screen first, then reports the current text; if onSave is null, this only closes.
     */
    fun saveAction(){
        dismiss()
        onSave?.invoke(text)
    }
    @Suppress("MUTATING_DATA_CLASS") constructor(placeHolder:String, title:String, onSave:(String) -> (Unit)){
        this.placeHolder = placeHolder
        this.title = title
        // The text begins as the placeholder: with placeHolder "Name", saving without edits passes
        // "Name" to onSave.
        this._text = State(initialValue = placeHolder)
        this.onSave = onSave
    }
    internal val placeHolder: String
    internal val title: String
    internal lateinit var dismiss: DismissAction
    internal var _text: State<String>
    /**
     * Reads and writes go through _text.wrappedValue, so the field's onValueChange updates the
     * shared state.
     */
    private var text: String
        get() = _text.wrappedValue
        set(newValue) {
            _text.wrappedValue = newValue
        }
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            VStack{
                ComposeBuilder { composectx: ComposeContext ->
                    OutlinedTextField(
                        value = text,
                        onValueChange = { newText:String ->
                            text = newText
                        },
                        label = { Text(text = placeHolder) },
                        modifier = Modifier.padding(16.dp).fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)
                    )
                    ComposeResult.ok
                }
            }.toolbar{
                ComposeBuilder { composectx: ComposeContext ->
                    ToolbarItem(placement = ToolbarItemPlacement.destructiveAction){
                        ComposeBuilder { composectx: ComposeContext ->
                            Button(action = {dismiss()}, label = {Image(systemName = "xmark")}).Compose(composectx)
                            Button(action = {saveAction()}, label = {Image(systemName = "square.and.arrow.down")}).Compose(composectx)
                            ComposeResult.ok
                        }
                    }.Compose(composectx)
                    ComposeResult.ok
                }
            }.Compose(composectx)
        }
    }
    private constructor(copy: MutableStruct) {
        @Suppress("NAME_SHADOWING", "UNCHECKED_CAST") val copy = copy as TextEditView
        placeHolder = copy.placeHolder
        title = copy.title
        // A new State is made from the source's current text, so the copy's edits don't reach the
        // source.
        this._text = State(copy.text)
        this.onSave = copy.onSave
    }
    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    /**
     * Backs the MutableStruct copy behaviour through the private copy constructor.
     */
    override fun scopy(): MutableStruct = TextEditView(this)
    override fun didmutate() = super<MutableStruct>.didmutate()
    override fun willmutate() = super<MutableStruct>.willmutate()
}
