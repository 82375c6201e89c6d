/*
 * Declares the package-wide logger and androidSDK, the SDK level parsed from the process
 * environment, or null when absent.
 */
package service.m8

import skip.foundation.ProcessInfo
import skip.foundation.SkipLogger
import skip.lib.optionalflatMap

internal val logger: SkipLogger = SkipLogger(subsystem = "example.fieldapp.skip", category = "FieldApp")

@Suppress("NAME_SHADOWING") internal val androidSDK : Int? = optionalflatMap(ProcessInfo.processInfo.environment["android.os.Build.VERSION.SDK_INT"], { element -> skip.lib.Int(element) })
