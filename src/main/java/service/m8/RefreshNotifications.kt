/*
 * Suspending callable that asks the view to request notifications from the server.
 */
package service.m8

internal class RefreshNotifications(val view: NotificationsView) {

    suspend operator fun invoke(): kotlin.Unit {
        view.requestNotificationsFromServer()
    }
}
