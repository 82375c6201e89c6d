/*
 * Holds no state or behaviour; the class and its companion are both empty.
 */
package service.m8.kit

open class ServiceM8KitModule {
    companion object: CompanionClass() {
    }

    open class CompanionClass {
    }
}
