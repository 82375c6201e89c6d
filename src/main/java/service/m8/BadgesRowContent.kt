/*
 * Lays out a job card's badges section horizontally: the label, spacer and icons from
 * BadgesSectionContent all become children of a single HStack.
 */
package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack

internal class BadgesRowContent(internal val view: JobCardView): ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        HStack {
            ComposeBuilder(BadgesSectionContent(view))
        }.Compose(composectx)
        return ComposeResult.ok
    }
}
