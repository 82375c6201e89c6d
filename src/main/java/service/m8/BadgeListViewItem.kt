/*
 * Wraps a badge so a generic multi-item list can show it, with its icon URL as the image and its
 * name as the title.
 */
package service.m8

import service.m8.data.Badge
import service.m8.data.SMUUID
import skip.foundation.URL
import skip.lib.Hasher
import skip.lib.InOut

class BadgeListViewItem(internal val badge: Badge): GenericMultipleListViewItem {
    /**
     * Two wrappers are equal when their badges' uuid values match; any other object type is never
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if ((other is BadgeListViewItem)) {
            return badge.uuid == other.badge.uuid
        } else {
            return false
        }
    }
    /**
     * A fresh Hasher is passed through an InOut getter/setter pair so hash(into) can combine the
     * badge, then finalized.
     */
    override fun hashCode(): Int {
        var hasher = Hasher()
        hash(into = InOut<Hasher>({ hasher }, { hasher = it }))
        return hasher.finalize()
    }
    internal fun hash(into: InOut<Hasher>) {
        into.value.combine(badge)
    }
    override val genericMultipleListViewItemImageURL: URL?
        get() = try { badge.badgeIconURL } catch (_: Throwable) { null }
    override val genericMultipleListViewItemTitle: String
        get() = badge.name
    override val UUID: SMUUID
        get() = badge.UUID
}
