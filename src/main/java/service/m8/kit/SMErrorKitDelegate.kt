/*
 * Declares hooks for starting a named transaction, capturing errors and messages, and adding
 * categorised breadcrumbs, each with optional extra data.
 */
package service.m8.kit

import skip.lib.Dictionary

interface SMErrorKitDelegate {
    fun smErrorKitStartTransaction(name: String, operation: String): Any?
    fun smErrorKitCaptureException(error: skip.lib.Error)
    fun smErrorKitCaptureMessage(message: String, withData: Dictionary<String, Any?>?)
    fun smErrorKitAddBreadcrumb(message: String, withData: Dictionary<String, Any?>?, category: String)
}
