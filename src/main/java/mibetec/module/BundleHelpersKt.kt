package mibetec.module

import skip.foundation.Bundle

/**
 * Resolved lazily on first use, then cached.
 */
fun Bundle.Companion.getModuleBundle(): Bundle = moduleBundle

// Resource bundle of this module, located through a class that lives in it
private val moduleBundle: Bundle by lazy { Bundle(_ComposeAppModuleBundleLocator::class) }
