package service.m8

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.List
import skip.ui.ListStyle
import skip.ui.LocalizedStringKey
import skip.ui.Text

// Shows the inbox records, or an empty message when there are none and no sync is running.
internal class InboxListContent(
    private val view: InboxView,
    private val composectx: ComposeContext
): Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, `$changed`: Int): Any? {
        // Each early return below closes every group opened before it (two or three levels), so
        // the composer's group stack stays balanced.
        composer.startReplaceableGroup(879329268)
        // A null feed and an empty feed behave the same: a message when idle, nothing while
        // syncing.
        val records = view.inboxFeedData?.records
        if (records != null) {
            composer.startReplaceableGroup(-167803781)
            if (records.count > 0) {
                composer.startReplaceableGroup(-167710657)
                // Rows are keyed by uuid, so the keys should be unique within records.
                val tmp1_return: Any? = List(records, { it.uuid }, { item ->
                    ComposeBuilder(InboxEntryContent(item, view))
                }).listStyle(ListStyle.plain).Compose(composectx, composer, 64)
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                return tmp1_return
            } else if (!view.isSyncingFeed) {
                composer.startReplaceableGroup(-167102096)
                val tmp1_return: Any? = Text(LocalizedStringKey("Inbox is empty.")).padding().Compose(composectx, composer, 64)
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                return tmp1_return
            } else {
                composer.startReplaceableGroup(-166910857)
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }
        } else if (!view.isSyncingFeed) {
            composer.startReplaceableGroup(-166853476)
            val tmp1_return: Any? = Text(LocalizedStringKey("Inbox is empty.")).padding().Compose(composectx, composer, 64)
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            return tmp1_return
        } else {
            composer.startReplaceableGroup(-166673769)
            composer.endReplaceableGroup()
        }
        // Reached only from the two syncing branches, which fall through and return Unit.
        composer.endReplaceableGroup()
        return Unit
    }
}
