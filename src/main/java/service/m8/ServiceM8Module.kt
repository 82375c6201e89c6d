/*
 * Declares a module class with an empty companion object and companion class.
 */
package service.m8

open class ServiceM8Module {
    companion object: CompanionClass() {
    }
    open class CompanionClass {

    }
}
