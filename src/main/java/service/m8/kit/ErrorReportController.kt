/*
 * Routes error messages, exceptions, breadcrumbs and tracing transactions to one delegate that is
 * stored on the companion object and set through setDelegate. Callers use the companion's methods.
 * CompanionClass declares the API as open forwarding members, and the companion overrides each of
 * them with the real logic. Most paths log through DLog first, then return early when the
 * crash-reporting preference is not "1" or no delegate is set, and only after both checks call the
 * delegate. Until setDelegate runs, reports are dropped with only a log line. DLog, SMAssert and
 * SMAssertionFailure act only when debugging is on.
 */
package service.m8.kit

import android.content.pm.ApplicationInfo
import skip.foundation.ProcessInfo
import skip.foundation.SkipLogger
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Error
import skip.lib.aserror
import skip.lib.assert_
import skip.lib.assertionFailure
import skip.lib.count
import skip.lib.dictionaryOf
import skip.lib.joined
import skip.lib.sref

open class ErrorReportController {
    var authenticationController: SMErrorKitAuthenticationControllerDelegate? = null
        get() = field.sref({ this.authenticationController = it })
        set(newValue) {
            field = newValue.sref()
        }

    companion object: CompanionClass() {
        /**
         * Created eagerly when the companion initializes; the reporting methods themselves are
         * static and do not depend on this instance.
         */
        override val sharedInstance = ErrorReportController()
        /**
         * The one delegate shared by every reporting method. It is null until setDelegate runs,
         * and each call site checks it for null before using it.
         */
        private var errorReportControllerDelegate: SMErrorKitDelegate? = null
            get() = field.sref({ ErrorReportController.errorReportControllerDelegate = it })
            set(newValue) {
                field = newValue.sref()
            }

        /*
         * Report a given error's description via reportError
         */
        override fun report(error: Error) {
            reportError(
                message = error.localizedDescription
            )
        }

        /*
         * Log a message, and report the error to the Error Log Server (Sentry)
         */
        override fun report(message: String, data: Dictionary<String, *>?) {
            // A null data dictionary takes the plain path through reportError. Otherwise the
            // dictionary is cast to Any? values and sent with the message through
            // reportFormattedErrorToServer.
            if (data == null) {
                return reportError(
                    message = message
                )
            } else {
                return reportFormattedErrorToServer(
                    withData = data as Dictionary<String, Any?>,
                    message
                )
            }
        }

        /**
         * Always logs the message. It reaches the delegate, under category "user", only when crash
         * reporting is on and a delegate exists. In debug mode, either missing condition also
         * raises an assertion failure before the early return.
         */
        override fun breadcrumb(simpleMessage: String, withData: Dictionary<String, Any?>?) {
            DLog(items = *arrayOf(simpleMessage))

            if (isCrashReportingEnabled() == false) {
                DLog(items = *arrayOf("Crash reporting is not enabled"))
                SMAssertionFailure("Crash reporting is not enabled")
                return
            }

            if (errorReportControllerDelegate == null) {
                DLog(items = *arrayOf("errorReportControllerDelegate has not been set"))
                SMAssertionFailure("Crash reporting is not enabled")
                return
            }

            errorReportControllerDelegate!!.smErrorKitAddBreadcrumb(message = simpleMessage, withData = withData, category = "user")
        }

        override fun isCrashReportingEnabled(): Boolean {
            // Reporting counts as enabled only when the stored preference is exactly the string
            // "1"; "true", "0" or any other value disables it.
            if (Utility.getPreference(KSettingCrashReportingEnabled) == "1") {
                return true
            }

            return false
        }

        /*
         @information If enabled, this will be sent to the remote error log server with the error.
         */
        internal override fun recordLog(logMessage: String) {
            // No withData is passed, so the inherited default applies and the breadcrumb carries
            // an empty dictionary, not null.
            breadcrumb(simpleMessage = logMessage)
        }

        override fun reportError(message: String) {
            reportErrorToServer(
                message = message
            )
        }

        /**
         * Unlike breadcrumb, a disabled preference here only logs and never asserts, so error
         * reports in debug mode do not stop the app.
         */
        internal override fun reportErrorToServer(message: String) {
            DLog(items = *arrayOf("Error: $message"))

            if (isCrashReportingEnabled() == false) {
                DLog(items = *arrayOf("Crash reporting is not enabled"))
                return
            }

            // Any Throwable from the delegate's capture is caught and logged, so a failing
            // reporter does not propagate out of this method.
            try {
                if (errorReportControllerDelegate == null)
                    return
                errorReportControllerDelegate!!.smErrorKitCaptureMessage(message = message, withData = null)
            } catch(error: Throwable) {
                DLog(items = *arrayOf("reportErrorToServer: Unable to report Error to Server ${error.aserror().localizedDescription}"))
            }
        }

        /**
         * Logs the error and message, then requires crash reporting to be on. A non-empty message
         * is recorded as a breadcrumb before the exception is captured, so the delegate receives
         * the context first.
         */
        internal override fun reportException(error: Error, message: String) {
            DLog(items = *arrayOf("ErrorReport: ReportException: ${error.localizedDescription} $message"))

            if (isCrashReportingEnabled() == false) {
                DLog(items = *arrayOf("Crash reporting is not enabled"))
                SMAssertionFailure("Crash reporting is not enabled")
                return
            }

            try {
                // Add in the message as a breadcrumb
                if (message.count > 0)
                    breadcrumb(simpleMessage = message, withData = null)

                // Checked again because breadcrumb only returns early when the delegate is
                // missing; it does not stop this method.
                if (errorReportControllerDelegate == null) {
                    DLog(items = *arrayOf("errorReportControllerDelegate has not been set"))
                    SMAssertionFailure(message = "errorReportControllerDelegate has not been set");
                    return
                }

                errorReportControllerDelegate!!.smErrorKitCaptureException(error = error);
            } catch (error: Throwable) {
                DLog(items = *arrayOf("Unable to report Error to Server ${error.aserror().localizedDescription}"))
            }
        }

        /**
         * Follows the same gating as reportErrorToServer but passes the data dictionary through.
         * It has no try/catch, so an exception from the delegate reaches the caller.
         */
        internal override fun reportFormattedErrorToServer(withData: Dictionary<String, Any?>?, message: String) {
            DLog("Error: $message")

            if (isCrashReportingEnabled() == false) {
                DLog(items = *arrayOf("Crash reporting is not enabled"))
                return
            }

            if (errorReportControllerDelegate == null) {
                DLog(items = *arrayOf("Cannot report sentry error without error report controller delegate defined"))
                return
            }
            
            errorReportControllerDelegate!!.smErrorKitCaptureMessage(message = message, withData = withData)
        }

        /**
         * Replaces any previously stored delegate; every later report goes to the new one.
         */
        override fun setDelegate(delegate: SMErrorKitDelegate) {
            errorReportControllerDelegate = delegate
        }

        /*
         * Add a simple breadcrumb to the report log
         */
        override fun simpleBreadcrumb(breadcrumb: String) {
            breadcrumb(simpleMessage = breadcrumb)
        }

        /**
         * Skips the crash-reporting preference check. It returns null without a delegate;
         * otherwise it returns whatever handle the delegate produces, untyped, for the caller to
         * keep.
         */
        internal override fun startTransaction(name: String, operation: String): Any? {
            if (errorReportControllerDelegate == null) {
                DLog(items = *arrayOf("Cannot report sentry transaction without error report controller delegate defined"))
                return null
            }
            
            return errorReportControllerDelegate!!.smErrorKitStartTransaction(name = name, operation = operation)
        }
    }

    /**
     * Declares the companion's API as open members so that the companion object can override them.
     * Each body forwards to ErrorReportController's companion, which overrides every member
     * declared here.
     */
    open class CompanionClass {
        open val sharedInstance: ErrorReportController
            get() = ErrorReportController.sharedInstance

        open fun report(error: Error) {
            ErrorReportController.report(error = error)
        }

        /**
         * The null default means a plain report("msg") goes through reportError, not the formatted
         * path.
         */
        open fun report(message: String, data: Dictionary<String, *>? = null) {
            ErrorReportController.report(message = message, data = data)
        }

        /**
         * Overrides inherit this default, so breadcrumbs without data send an empty dictionary
         * rather than null.
         */
        open fun breadcrumb(simpleMessage: String, withData: Dictionary<String, Any?>? = dictionaryOf()) {
            ErrorReportController.breadcrumb(simpleMessage = simpleMessage, withData = withData)
        }

        open fun isCrashReportingEnabled(): Boolean {
            return ErrorReportController.isCrashReportingEnabled()
        }

        internal open fun recordLog(logMessage: String) {
            ErrorReportController.recordLog(logMessage = logMessage)
        }

        open fun reportError(message: String) {
            ErrorReportController.reportError(message = message)
        }

        internal open fun reportErrorToServer(message: String) {
            ErrorReportController.reportErrorToServer(message = message)
        }

        internal open fun reportException(error: Error, message: String) {
            ErrorReportController.reportException(error = error, message = message)
        }

        internal open fun reportFormattedErrorToServer(withData: Dictionary<String, Any?>?, message: String) {
            ErrorReportController.reportFormattedErrorToServer(withData = withData, message = message)
        }

        open fun setDelegate(delegate: SMErrorKitDelegate) {
            ErrorReportController.setDelegate(delegate = delegate)
        }

        open fun simpleBreadcrumb(breadcrumb: String) {
            ErrorReportController.simpleBreadcrumb(breadcrumb = breadcrumb)
        }

        internal open fun startTransaction(name: String, operation: String): Any? {
            return ErrorReportController.startTransaction(name = name, operation = operation)
        }
    }
}

/**
 * Joins the items with one space and writes them at error level through SkipLogger. It does so
 * only when the Android app is flagged debuggable or ServiceM8KitState.isDebugEnabled is set; for
 * example, DLog("a", "b") logs "a b".
 */
fun DLog(vararg items: String, separator: String = " ", terminator: String = "\n") {
    // The bitwise and isolates FLAG_DEBUGGABLE from the application's flag set; a nonzero result
    // means the build is debuggable.
    if ((ProcessInfo.processInfo.androidContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 || ServiceM8KitState.isDebugEnabled) {
        SkipLogger(subsystem = "example.kit", category = "Logs").error(Array(items.asIterable()).joined(" "))
    }
}

/**
 * Acts only in debug mode and only when boolTest is null: any non-null value, including false,
 * passes. When a message is given, it is logged before the assertion.
 */
fun SMAssert(boolTest: Any?, message: String? = null) {
    if (ServiceM8KitState.isDebugEnabled && boolTest == null) {
        if (message != null)
            DLog(message)

        assert_(false, message ?: "")
    }

}

/**
 * Logs and asserts only in debug mode and otherwise does nothing, so callers still return
 * explicitly after calling it.
 */
fun SMAssertionFailure(message: String) {
    if (ServiceM8KitState.isDebugEnabled) {
        DLog(message)
        assertionFailure(message)
    }
}
