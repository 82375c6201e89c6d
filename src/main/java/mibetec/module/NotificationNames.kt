package mibetec.module

import service.m8.kit.KNOTIFICATION_KEY_USER_DID_AUTHENTICATE_SUCCESSFULLY
import service.m8.kit.KNOTIFICATION_KEY_USER_DID_LOOSE_AUTHENTICATION
import skip.foundation.Notification

/**
 * The name is built once and reused, so observers and posters compare equal instances.
 */
fun Notification.Name.Companion.userLoosedAuthentication(): Notification.Name {
    return loosedAuthName
}
private val loosedAuthName: Notification.Name = Notification.Name(KNOTIFICATION_KEY_USER_DID_LOOSE_AUTHENTICATION)
fun Notification.Name.Companion.userAuthenticated(): Notification.Name {
    return authenticatedName
}
private val authenticatedName: Notification.Name = Notification.Name(KNOTIFICATION_KEY_USER_DID_AUTHENTICATE_SUCCESSFULLY)
