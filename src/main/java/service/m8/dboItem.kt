/*
 * Keeps a diary entry's database items next to a parallel list of optional local file URLs, and
 * announces changes through objectWillChange. addItem appends to both lists together, so index i
 * of each refers to the same entry, and updateLocalPath depends on that alignment.
 */
package service.m8

import service.m8.data.Attachment
import service.m8.data.DatabaseTransactionManagement
import skip.foundation.URL
import skip.lib.Array
import skip.lib.arrayOf
import skip.lib.sref
import skip.model.Published

open class dboItem: DiaryItem() {
    internal var item: Array<DatabaseTransactionManagement>
        get() = _item.wrappedValue.sref({ this.item = it })
        private set(newValue) {
            objectWillChange.send()
            _item.wrappedValue = newValue.sref()
        }
    internal var _item: Published<Array<DatabaseTransactionManagement>> = Published(arrayOf())
    internal var localFileURL: Array<URL?>
        get() = _localFileURL.wrappedValue.sref({ this.localFileURL = it })
        private set(newValue) {
            objectWillChange.send()
            _localFileURL.wrappedValue = newValue.sref()
        }
    internal var _localFileURL: Published<Array<URL?>> = Published(arrayOf())
    /**
     * Includes nulls and entries for non-attachment items, so its indices match item, not
     * attachments.
     */
    override val photoURLList: Array<URL?>
        get() = localFileURL
    override val attachments: Array<Attachment>
        get() = item.compactMap { it as? Attachment }

    internal open fun addItem(item: DatabaseTransactionManagement, localPath: URL? = null) {
        this.item.append(item)
        localFileURL.append(localPath)
    }

    internal open fun updateLocalPath(url:URL?, item: Attachment) {
        // If the item is not found, nothing changes; with duplicates, only the first match is
        // updated.
        val index = this.item.firstIndex{it == item} ?: return
        localFileURL[index] = url.sref()
    }
}
