/*
 * An empty class with an empty companion; it defines no behaviour.
 */
package service.m8.kit

open class SkipZero {
    companion object: CompanionClass() {
    }

    open class CompanionClass {
    }
}
