/*
 * Forwards to requestInboxFromServer and returns its result as Any?; InboxView.body runs it from
 * .task.
 */
package service.m8

// Bound reference to InboxView.requestInboxFromServer.
internal class InboxRefreshReference(
    private val receiver: InboxView
) {
    suspend operator fun invoke(): Any? {
        return receiver.requestInboxFromServer()
    }
}
