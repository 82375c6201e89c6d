/*
 * Exposes two notification names as extension properties on Notification.Name's companion, built
 * from the shared key constants. Each getter returns one cached private instance, so posters and
 * observers compare against the same name.
 */
package mibetec.module

import service.m8.kit.KNOTIFICATION_KEY_USER_DID_AUTHENTICATE_SUCCESSFULLY
import service.m8.kit.KNOTIFICATION_KEY_USER_DID_LOOSE_AUTHENTICATION
import skip.foundation.Notification

val Notification.Name.Companion.userLoosedAuthentication: Notification.Name
    get() = loosedAuthName
private val loosedAuthName: Notification.Name = Notification.Name(KNOTIFICATION_KEY_USER_DID_LOOSE_AUTHENTICATION)
val Notification.Name.Companion.userAuthenticated: Notification.Name
    get() = authenticatedName
private val authenticatedName: Notification.Name = Notification.Name(KNOTIFICATION_KEY_USER_DID_AUTHENTICATE_SUCCESSFULLY)
