package service.m8

import service.m8.data.Attachment
import skip.lib.Array
import skip.lib.arrayOf
import skip.lib.sref
import skip.model.ObservableObject
import skip.model.ObservableObjectPublisher
import skip.model.Published

/**
 * Holds the diary entries shown by JobDiaryViewBodyContent.
 */
internal open class JobDiaryViewModel: ObservableObject {
    override val objectWillChange = ObservableObjectPublisher()

    internal open var diaryItems: Array<DiaryItem>
        // Changes made through the returned copy are written back to the published value.
        get() = _diaryItems.wrappedValue.sref({ this.diaryItems = it })
        set(newValue) {
            // Observers are notified before the stored value changes.
            objectWillChange.send()
            // A copy is stored so that later changes to the caller's array do not reach the
            // published value.
            _diaryItems.wrappedValue = newValue.sref()
        }
    internal var _diaryItems: Published<Array<DiaryItem>> = Published(arrayOf())

    /** The attachments of the photo rows, for the gallery a thumbnail opens. */
    internal val photoList: Array<Attachment>
        get() {
            var photos = arrayOf<Attachment>()
            for (item in diaryItems) {
                if (item.eventType == "photo") {
                    photos.append(contentsOf = item.attachments)
                }
            }
            return photos
        }
}
