/*
 * Declares an empty module class whose companion extends an open CompanionClass.
 */
package service.m8.data

public open class ServiceM8DataModule {
    public companion object: CompanionClass() {
    }

    open class CompanionClass {
    }
}
