/*
 * Asks the user for job notes with a bold headline and a bordered multi-line editor. The editor's
 * text is stored on the CheckOutJobNotes instance passed in, the same object whose saveAction the
 * Finish button calls.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.ui.Binding
import skip.ui.Color
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Font
import skip.ui.LocalizedStringKey
import skip.ui.Text
import skip.ui.TextEditor

internal class CheckOutJobNotesEditor(private val notes: CheckOutJobNotes) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        Text(LocalizedStringKey("Do you have any job notes?")).font(Font.headline)
            .bold()
            .Compose(composectx)
        // The binding reads and writes notes._text.wrappedValue directly, so every keystroke lands
        // in that state rather than in a local copy.
        TextEditor(
            Binding(
                get = { notes._text.wrappedValue },
                set = { notes._text.wrappedValue = it }
            )
        ).border(Color.gray)
            .background(Color.clear)
            .padding()
            .Compose(composectx)
        return ComposeResult.ok
    }
}
