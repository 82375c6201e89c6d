/*
 * Holds two shared composable-lambda wrappers, one around MainSaveableLambda and one around
 * MainRootLambda, each created once when the file's top-level values initialize and cast to
 * generic function types.
 */
package service.m8

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

internal val mainSaveableLambdaInstance: Function2<Composer, Int, Any?> = composableLambdaInstance(-976162451, false, MainSaveableLambda) as Function2<Composer, Int, Any?>
internal val mainRootLambdaInstance: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-1010342896, false, MainRootLambda) as Function3<Any?, Composer, Int, Any?>
