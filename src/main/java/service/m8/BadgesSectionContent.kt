/*
 * Emits a badges label, a spacer and up to five badge icons from the job card's view model, with
 * no container of its own, so the enclosing stack decides their layout.
 */
package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ForEach
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.Text

internal class BadgesSectionContent(internal val view: JobCardView): ComposeContent {
    @androidx.compose.runtime.Composable
    override operator fun invoke(composectx: ComposeContext): ComposeResult {
        Text(LocalizedStringKey("Badges")).Compose(composectx)
        Spacer().Compose(composectx)
        // prefix(5) caps the row at five icons; with seven badges, only the first five are drawn,
        // and each badge value serves as its own identity key.
        ForEach(view.viewModel.badges.prefix(5), id = { it }) { it ->
            ComposeBuilder(BadgeIconContent(it))
        }.Compose(composectx)
        return ComposeResult.ok
    }
}
