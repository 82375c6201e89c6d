/*
 * Defines a closed set of authentication failures that can be thrown as exceptions, each mapped to
 * a user-facing message through userMessage, which toString also returns. Callers get instances
 * from companion functions and properties rather than constructors. Several of these map to the
 * same subclass: missingUsername and invalidUsername() both give InvalidUsernameError, and
 * invalidResponse, unexpectedError and unexpectedError() all give UnexpectedError. Only
 * TwoStepRequiredError and CustomError carry data.
 */
package mibetec.module

import skip.lib.Error

// MARK: - AuthError

sealed class AuthError : Exception(), Error {
    /**
     * The when covers every sealed subclass, so adding a subclass without a branch here fails to
     * compile. CustomError returns its detail as it is, so an empty detail gives an empty message.
     */
    val userMessage: String
        get() = when (this) {
            is AuthError.TwoStepRequiredError -> "Please supply your two-step authentication code and try again."
            is AuthError.InvalidUsernameError -> "Invalid Username"
            is AuthError.InvalidCredentialsError -> "Invalid username or password"
            is AuthError.CustomError -> detail
            is AuthError.ConnectionError -> "Unable to contact Jobline. Please check your connection and try again."
            is AuthError.ServerUnreachableError -> "Unable to contact Jobline. Please try again."
            is AuthError.UnexpectedError -> "An unexpected error occurred."
        }
    /**
     * Logging or string interpolation of an AuthError shows the user-facing text, not the class
     * name.
     */
    override fun toString(): String = userMessage
        /**
         * Keeps the username and session token from the attempt that needs a second step; its
         * message asks the user for the two-step code.
         */
        class TwoStepRequiredError(val username: String, val sessionToken: String) : AuthError()
        class InvalidUsernameError : AuthError()
        class InvalidCredentialsError : AuthError()
        class CustomError(val detail: String) : AuthError()
        class ConnectionError : AuthError()
        class ServerUnreachableError : AuthError()
        class UnexpectedError : AuthError()

    companion object {
        fun twoStepRequired(username: String, sessionToken: String): AuthError {
            return AuthError.TwoStepRequiredError(username, sessionToken)
        }

        fun invalidUsername(): AuthError {
            return AuthError.InvalidUsernameError()
        }

        fun invalidCredentials(): AuthError {
            return AuthError.InvalidCredentialsError()
        }

        fun customError(detail: String): AuthError {
            return AuthError.CustomError(detail)
        }

        fun connectionError(): AuthError {
            return AuthError.ConnectionError()
        }

        fun serverUnreachable(): AuthError {
            return AuthError.ServerUnreachableError()
        }

        /**
         * Each read builds a new instance, and no subclass overrides equals, so two reads are
         * never == to each other; match errors by type with is.
         */
        val missingUsername: AuthError
            get() = AuthError.InvalidUsernameError()
        val invalidCredentials: AuthError
            get() = AuthError.InvalidCredentialsError()
        val invalidResponse: AuthError
            get() = AuthError.UnexpectedError()
        val unexpectedError: AuthError
            get() = AuthError.UnexpectedError()
        val serverError: AuthError
            get() = AuthError.ServerUnreachableError()

        /**
         * Gives the same result as customError(message).
         */
        fun failedWithMessage(message: String): AuthError = AuthError.CustomError(message)

        fun unexpectedError(): AuthError {
            return AuthError.UnexpectedError()
        }
    }
}
