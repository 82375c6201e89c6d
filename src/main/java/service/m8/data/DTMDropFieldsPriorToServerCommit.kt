/*
 * Lets a type name fields to remove before sending to the server.
 */
package service.m8.data

import skip.lib.Array

interface DTMDropFieldsPriorToServerCommit {
    fun provideFieldsToDropPriorToServerCommit(): Array<String>
}
