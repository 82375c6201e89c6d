package service.m8

// Task that marks the given inbox item as read.
internal class MarkAsReadTask(
    private val view: InboxView,
    private val item: InboxItem
) {
    /**
     * Only the uuid is passed, so the item is identified by uuid alone.
     */
    suspend operator fun invoke() {
        view.markAsRead(uuid = item.uuid)
    }
}
