package service.m8

// Task that reloads the inbox from the server.
internal class InboxRefreshTask(
    private val view: InboxView
) {
    /**
     * The call's result is discarded.
     */
    suspend operator fun invoke() {
        view.requestInboxFromServer()
    }
}
