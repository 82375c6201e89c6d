/*
 * Hook a type implements to run code before a commit.
 */
package service.m8.data

interface DTMPrecommitSupport {
    fun onPreCommit(): Unit
}
