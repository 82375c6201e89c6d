package mibetec.module

/**
 * Empty class that locates this module's resource bundle.
 */
class _ModuleBundleLocator {
}
