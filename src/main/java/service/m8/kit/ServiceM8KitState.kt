/*
 * Holds the kit-wide debug flag that KeyValueController reads; the CompanionClass property
 * forwards reads and writes to the companion's stored value.
 */
package service.m8.kit

open class ServiceM8KitState {
    companion object: CompanionClass() {
        override var isDebugEnabled: Boolean = false
    }

    open class CompanionClass {
        open var isDebugEnabled: Boolean
            get() = ServiceM8KitState.isDebugEnabled
            set(newValue) {
                ServiceM8KitState.isDebugEnabled = newValue
            }
    }
}
