/*
 * Holds one shared composable-lambda wrapper around FloatingToolBarCallLambda, cast to a generic
 * Function3 so callers can pass it untyped.
 */
package service.m8

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function3

internal val floatingToolBarCallLambdaInstance: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1931968814, false, FloatingToolBarCallLambda) as Function3<Any?, Composer, Int, Any?>
