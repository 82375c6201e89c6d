/*
 * Wraps an attachment so a generic multi-item list can show it, with its thumbnail as the image
 * and its name as the title.
 */
package service.m8

import service.m8.data.Attachment
import service.m8.data.SMUUID
import skip.foundation.URL
import skip.lib.Hasher
import skip.lib.InOut

class AttachmentListViewItem(internal val item: Attachment): GenericMultipleListViewItem {
    /**
     * Two wrappers are equal when their attachments' uuid values match; any other object type is
     * never equal.
     */
    override fun equals(other: Any?): Boolean {
        if ((other is AttachmentListViewItem)) {
            return item.uuid == other.item.uuid
        } else {
            return false
        }
    }
    /**
     * A fresh Hasher is passed through an InOut getter/setter pair so that hash(into) can update
     * it, then finalized into the integer hash.
     */
    override fun hashCode(): Int {
        var hasher = Hasher()
        hash(into = InOut<Hasher>({ hasher }, { hasher = it }))
        return hasher.finalize()
    }
    internal fun hash(into: InOut<Hasher>) {
        into.value.combine(item)
    }
    override val genericMultipleListViewItemImageURL: URL?
        get() = try { item.localThumbnailFileURL } catch (_: Throwable) { null }
    override val genericMultipleListViewItemTitle: String
        get() = item.attachment_name
    override val UUID: SMUUID
        get() = item.UUID
}
