/*
 * Reloads the user's state from the database through the shared StateManager.
 */
package service.m8

internal suspend fun authenticationStateDidChange() {
    StateManager.shared.restoreUserStateFromDB()
}
