/*
 * Defines a named item with an optional icon, whose identity is its SMUUID. Equality and hashing
 * both use only the uuid, so two items with the same uuid but different names compare equal. The
 * companion holds four preset job-status items.
 */
package service.m8

import service.m8.data.SMUUID
import skip.lib.Hasher
import skip.lib.Identifiable
import skip.lib.InOut
import skip.lib.ObjectIdentifier
import skip.lib.arrayOf
import skip.model.Observable

open class GenericItem: Identifiable<ObjectIdentifier>, Observable {
    internal val uuid: SMUUID
    internal val name: String
    internal val iconName: String?

    constructor(uuid: SMUUID? = null, name: String, iconName: String? = null) {
        // A missing uuid is replaced by SMUUID.generateUUID(), so each preset gets its own uuid
        // when the companion is first initialized.
        this.uuid = uuid ?: SMUUID.generateUUID()
        this.name = name
        this.iconName = iconName
    }

    companion object {
        internal val quote = GenericItem(name = "Quote", iconName = "icon_status_quote")
        internal val workOrder = GenericItem(name = "Work Order", iconName = "icon_status_work_order")
        internal val completed = GenericItem(name = "Completed", iconName = "icon_status_completed")
        internal val unsuccessful = GenericItem(name = "Unsuccessful", iconName = "icon_status_unsuccessful")
        internal val jobStatuses = arrayOf(quote, workOrder, completed, unsuccessful)
    }

    override fun equals(other: Any?): Boolean {
        val rhs = other as? GenericItem ?: return false
        return uuid == rhs.uuid
    }

    override val id: ObjectIdentifier
        get() = super<Identifiable>.id

    override fun hashCode(): Int {
        var hasher = skip.lib.Hasher()
        // The InOut getter and setter write back into the local hasher, so an override of hash
        // feeds the hasher that finalize reads.
        hash(into = InOut({ hasher }, { hasher = it }))
        return hasher.finalize()
    }

    internal open fun hash(into: InOut<Hasher>) {
        into.value.combine(uuid)
    }

}
