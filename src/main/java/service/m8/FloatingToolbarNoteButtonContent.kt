/*
 * Shows a text editor for adding a note to the button's job. Saving creates a Note linked through
 * related_object "job" and the job's UUID, commits it, then calls onDidSave with the job if it is
 * set.
 */
package service.m8

import androidx.compose.runtime.Composable

import service.m8.data.Note

import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class FloatingToolbarNoteButtonContent {
    constructor(button: FloatingToolbarNoteButton) {
        this.button = button
    }

    private val button: FloatingToolbarNoteButton

    @Composable
    fun invoke(composectx: ComposeContext): ComposeResult {
        TextEditView(placeHolder = "", title = "Add Note", onSave = { savedText ->
            val note = Note();
            note.note = savedText;
            note.related_object = "job";
            note.related_object_uuid = button.job.UUID;
            note.commit();
            button.onDidSave?.invoke(button.job)
            Unit
        }).Compose(composectx)
        return ComposeResult.ok
    }
}
