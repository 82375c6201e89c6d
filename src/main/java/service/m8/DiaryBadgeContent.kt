/*
 * Builds the diary header's pieces: a house icon, the title, a spacer that pushes the badge to the
 * trailing edge, and a NotificationBadge.
 */
package service.m8

import skip.ui.Binding
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Image
import skip.ui.LocalizedStringKey
import skip.ui.Spacer
import skip.ui.Text

// Diary header: icon, title and a badge showing the diary change counter.
internal fun JobCardView.diaryBadgeContent(): ComposeBuilder {
    return ComposeBuilder { composectx: ComposeContext ->
        Image(systemName = "house").Compose(composectx)
        Text(LocalizedStringKey("Diary")).Compose(composectx)
        Spacer().Compose(composectx)
        // The badge gets a two-way binding, so any write from it updates the card's
        // _diaryItemsChanged state.
        NotificationBadge(Binding({ _diaryItemsChanged.wrappedValue }, { it -> _diaryItemsChanged.wrappedValue = it }))
            .Compose(composectx)
        ComposeResult.ok
    }
}
