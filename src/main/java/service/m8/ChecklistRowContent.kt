/*
 * Composes three pieces of a checklist row, in order, into the caller's context: a checkbox image
 * chosen by completion state, a text block, and a trailing icon. No stack wraps them here, so the
 * enclosing container decides how they line up.
 */
package service.m8

import androidx.compose.runtime.Composable
import skip.foundation.Bundle
import skip.lib.infinity
import skip.ui.Alignment
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Edge
import skip.ui.HorizontalAlignment
import skip.ui.Image
import skip.ui.VStack

/** A checklist row: completion checkbox, text filling the width, and a trailing icon. */
internal class ChecklistRowContent(
    private val isCompleted: Boolean,
    private val text: String,
    private val secondaryText: String?,
    private val icon: String
) {
    @Composable operator fun invoke(composectx: ComposeContext): ComposeResult {
        // The checkbox uses the same 24-point fitted sizing as ChecklistIconContent, plus 4 points
        // of padding on each horizontal side.
        Image(if (isCompleted) ("icon_checklist_on") else ("icon_checklist_off"), Bundle.module)

            .resizable()
            .aspectRatio(contentMode = ContentMode.fit)
            .frame(width = 24.0, height = 24.0)
            .padding(Edge.Set.horizontal, 4.0)

            .Compose(composectx)

        // An infinite maxWidth lets the text block claim all spare width, so in a horizontal
        // parent the icon stack after it is pushed to the far end.
        VStack(alignment = HorizontalAlignment.leading, content = { ComposeBuilder { composectx: ComposeContext ->
            ChecklistTextContent(text, secondaryText)(composectx)
        } })

            .frame(maxWidth = Double.infinity, alignment = Alignment.leading)

            .Compose(composectx)

        VStack(alignment = HorizontalAlignment.trailing, content = { ComposeBuilder { composectx: ComposeContext ->
            ChecklistIconContent(icon = icon)(composectx)
        } })

            .Compose(composectx)

        return ComposeResult.ok
    }
}
