/*
 * Adds extension accessors: a lazily built module Bundle on Bundle.Companion, and width/height
 * names for a Tuple2's first and second elements.
 */
package service.m8

import skip.foundation.Bundle
import skip.lib.Tuple2

private val moduleBundleDelegate = lazy { Bundle(_ModuleBundleLocator::class) }
private fun moduleBundle(): Bundle = moduleBundleDelegate.value

internal val <E0, E1> Tuple2<E0, E1>.height: E1
    get() = element1

internal val Bundle.Companion.module: Bundle
    get() = moduleBundle()

internal val <E0, E1> Tuple2<E0, E1>.width: E0
    get() = element0
