package mibetec.module

import skip.foundation.Bundle

/**
 * Resolved lazily on first use, then cached.
 */
val Bundle.Companion.module: Bundle
    get() = moduleBundle

// Resource bundle of this module, located through a class that lives in it
private val moduleBundle: Bundle by lazy { Bundle(_ModuleBundleLocator::class) }
