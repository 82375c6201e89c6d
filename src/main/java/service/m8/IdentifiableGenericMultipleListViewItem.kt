/*
 * Wraps a list item so the list can identify and select it. Image URL, title and UUID are
 * forwarded to the wrapped item, while identity comes from a UUID generated for each constructed
 * wrapper. Equality and hashing both use only that id, so they stay consistent. Changes to
 * isSelected go through willmutate/didmutate, which work with smutatingcount and supdate so the
 * runtime can see the mutation. scopy goes through the private copy constructor, which keeps the
 * id, so a copy equals its source.
 */
package service.m8

import service.m8.data.SMUUID
import skip.foundation.URL
import skip.foundation.UUID
import skip.lib.Hasher
import skip.lib.Identifiable
import skip.lib.InOut
import skip.lib.MutableStruct
import skip.lib.sref

/**
 GenericMultipleListViewItem wrapper that carries its own id and a selection state.
 */
internal class IdentifiableGenericMultipleListViewItem: GenericMultipleListViewItem, skip.lib.Identifiable<skip.foundation.UUID>, MutableStruct {
    /** Fresh id, used for equality and hashing */
    override val id: UUID
    internal val item: GenericMultipleListViewItem
    /**
     * Selection is deliberately left out of equals and hashCode, so toggling it never moves the
     * wrapper within a hash-based set.
     */
    internal var isSelected: Boolean = false
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    override var smutatingcount = 0
    override var supdate: ((Any) -> Unit)? = null

    /**
     * A new UUID per construction, so two wrappers around the same item are never equal; UUID
     * still returns the wrapped item's id.
     */
    constructor(item: GenericMultipleListViewItem, isSelected: Boolean) {
        this.id = UUID()
        this.item = item.sref()
        this.isSelected = isSelected
    }

    override fun equals(other: Any?): Boolean {
        // Anything that is not a wrapper is unequal, including the very item being wrapped.
        val rhs = other as? IdentifiableGenericMultipleListViewItem ?: return false
        return id == rhs.id
    }

    override val genericMultipleListViewItemImageURL: URL?
        get() {
        return item.genericMultipleListViewItemImageURL
    }

    override val genericMultipleListViewItemTitle: String
        get() {
        return item.genericMultipleListViewItemTitle
    }

    override val UUID: SMUUID
        get() {
        return item.UUID
    }

    internal fun hash(into: InOut<Hasher>) {
        // Only the id is hashed, to match equals.
        into.value.combine(id)
    }

    override fun hashCode(): Int {
        var hasher = Hasher()
        hash(InOut({ hasher }, { hasher = it }))
        return hasher.finalize()
    }

    override fun scopy(): MutableStruct =
        IdentifiableGenericMultipleListViewItem(copy = this)

    @Suppress("UNCHECKED_CAST")
    private constructor(copy: MutableStruct) {
        // Reusing the source's id makes the copy equal to, and hash like, the original.
        this.id = (copy as IdentifiableGenericMultipleListViewItem).id
        this.item = copy.item
        this.isSelected = copy.isSelected
    }
}
