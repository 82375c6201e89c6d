/*
 * Models one observable diary entry. Heading, date, owner and content are published values whose
 * setters send objectWillChange before storing the new value, so observers are told before the
 * value changes. iconName and eventType are plain fields, so changing them sends no notification.
 * Each instance gets a fresh UUID as its Identifiable id.
 */
package service.m8

import service.m8.data.Attachment
import skip.foundation.Date
import skip.foundation.URL
import skip.lib.Array
import skip.lib.arrayOf
import skip.foundation.UUID
import skip.lib.Identifiable
import skip.lib.sref
import skip.model.ObservableObject
import skip.model.ObservableObjectPublisher
import skip.model.Published

open class DiaryItem: ObservableObject, Identifiable<UUID> {
    override val objectWillChange = ObservableObjectPublisher()
    internal open var heading: String
        get() = _heading.wrappedValue
        set(newValue) {
            objectWillChange.send()
            _heading.wrappedValue = newValue
        }
    internal var _heading: Published<String> = Published("Item")
    internal open var date: Date
        get() = _date.wrappedValue.sref({ this.date = it })
        set(newValue) {
            objectWillChange.send()
            _date.wrappedValue = newValue.sref()
        }
    /**
     * A date that was never assigned reads as Date.distantPast rather than null.
     */
    internal var _date: Published<Date> = Published(Date.distantPast.sref())
    internal open var owner: String?
        get() = _owner.wrappedValue
        set(newValue) {
            objectWillChange.send()
            _owner.wrappedValue = newValue
        }
    internal var _owner: Published<String?> = Published(null)
    internal open var content: String?
        get() = _content.wrappedValue
        set(newValue) {
            objectWillChange.send()
            _content.wrappedValue = newValue
        }
    internal var _content: Published<String?> = Published(null)
    internal open var iconName = "alert-circle"
    internal open var eventType: String? = null
    /** Thumbnail URLs and the attachments they show; only a dboItem holds any. */
    internal open val photoURLList: Array<URL?>
        get() = arrayOf()
    /**
     * Both getters return a new empty array here; because they are open, a subclass can override
     * them.
     */
    internal open val attachments: Array<Attachment>
        get() = arrayOf()

    override val id = UUID()
}
