/*
 * Declares a single check of whether the current user is authenticated.
 */
package service.m8.kit

interface SMErrorKitAuthenticationControllerDelegate {
    fun isUserAuthenticated(): Boolean
}
