/*
 * Hook a type implements to run code after a commit.
 */
package service.m8.data

interface DTMPostCommitSupport {
    fun onPostCommit(): Unit
}
