/*
 * Adds a commit-change name to Notification.Name, backed by one private value built once so every
 * read returns the same name.
 */
package service.m8.data

import skip.foundation.Notification

val Notification.Name.Companion.databaseTransactionManagementDidCommitChange: Notification.Name
    get() = databaseTransactionManagementDidCommitChangeName

private val databaseTransactionManagementDidCommitChangeName = Notification.Name("DatabaseTransactionManagement_DidCommitChange")
