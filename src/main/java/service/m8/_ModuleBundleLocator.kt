/*
 * An empty class that declares no members or behavior of its own.
 */
package service.m8

class _ModuleBundleLocator {
}
