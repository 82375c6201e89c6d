package mibetec.module

/**
 * Callable wrapper so callers can invoke an instance like a suspend function.
 */
internal class AuthSuspendLambda {
    /**
     * Delegates to AuthManager.sharedInstance; callers must be in a coroutine.
     */
    suspend operator fun invoke() = AuthManager.sharedInstance
}
