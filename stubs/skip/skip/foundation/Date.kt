// Stand-in for the skip.foundation runtime (no registry serves it): Swift-like dates, formatters,
// locales, time zones and calendars over java.util and java.text. Only the members the app calls.
package skip.foundation

import skip.lib.Codable
import skip.lib.DecodableCompanion
import skip.lib.Decoder
import skip.lib.Encoder

/** A point in time, as seconds since 2001-01-01 00:00:00 UTC, like Swift's Date. */
class Date(val timeIntervalSinceReferenceDate: Double) : Comparable<Date>, Codable {
    constructor() : this(System.currentTimeMillis() / 1000.0 - referenceEpoch)
    constructor(from: Decoder) : this(from.singleValueContainer().decode(Double::class))

    /**
     * Truncated to whole milliseconds, so formatting and calendar math lose the sub-millisecond
     * part Swift keeps; Date() itself reads the clock only to the millisecond.
     */
    internal val millis: Long get() = ((timeIntervalSinceReferenceDate + referenceEpoch) * 1000.0).toLong()

    val timeIntervalSinceNow: Double get() = timeIntervalSince(Date())
    val timeIntervalSince1970: Double get() = timeIntervalSinceReferenceDate + referenceEpoch

    fun timeIntervalSince(date: Date): Double = timeIntervalSinceReferenceDate - date.timeIntervalSinceReferenceDate
    fun addingTimeInterval(timeInterval: Double): Date = Date(timeIntervalSinceReferenceDate + timeInterval)

    override fun compareTo(other: Date): Int = timeIntervalSinceReferenceDate.compareTo(other.timeIntervalSinceReferenceDate)
    override fun equals(other: Any?): Boolean = other is Date && other.timeIntervalSinceReferenceDate == timeIntervalSinceReferenceDate
    override fun hashCode(): Int = timeIntervalSinceReferenceDate.hashCode()
    override fun toString(): String = DateFormatter().apply {
        dateFormat = "yyyy-MM-dd HH:mm:ss Z"
        timeZone = TimeZone.gmt
    }.string(from = this)

    override fun encode(to: Encoder) = to.singleValueContainer().encode(timeIntervalSinceReferenceDate)

    companion object : DecodableCompanion<Date> {
        /** Seconds from 1970 to 2001. */
        internal const val referenceEpoch = 978307200.0
        val distantPast = Date(-63114076800.0)
        val distantFuture = Date(63113904000.0)
        internal fun ofMillis(millis: Long) = Date(millis / 1000.0 - referenceEpoch)
        override fun init(from: Decoder): Date = Date(from)
    }
}

class Locale(val identifier: String) {
    internal val javaLocale: java.util.Locale get() = java.util.Locale.forLanguageTag(identifier.replace('_', '-'))

    companion object {
        // The identifier is a BCP 47 tag with a hyphen, such as en-US, not Swift's underscore form
        // en_US; javaLocale accepts either.
        val current: Locale get() = Locale(java.util.Locale.getDefault().toLanguageTag())
    }
}

class TimeZone internal constructor(internal val javaTimeZone: java.util.TimeZone) {
    val identifier: String get() = javaTimeZone.id

    companion object {
        val current: TimeZone get() = TimeZone(java.util.TimeZone.getDefault())
        val gmt: TimeZone get() = TimeZone(java.util.TimeZone.getTimeZone("GMT"))
    }
}

class DateFormatter {
    enum class Style(internal val javaStyle: Int?) {
        none(null),
        short_(java.text.DateFormat.SHORT),
        medium(java.text.DateFormat.MEDIUM),
        long_(java.text.DateFormat.LONG),
        full(java.text.DateFormat.FULL)
    }

    var dateFormat: String = ""
    var dateStyle: Style = Style.none
    var timeStyle: Style = Style.none
    var locale: Locale? = null
    var timeZone: TimeZone? = null

    private fun format(): java.text.DateFormat {
        val javaLocale = locale?.javaLocale ?: java.util.Locale.getDefault()
        val format = if (dateFormat.isNotEmpty()) {
            java.text.SimpleDateFormat(dateFormat, javaLocale)
        } else {
            val date = dateStyle.javaStyle
            val time = timeStyle.javaStyle
            when {
                date != null && time != null -> java.text.DateFormat.getDateTimeInstance(date, time, javaLocale)
                date != null -> java.text.DateFormat.getDateInstance(date, javaLocale)
                time != null -> java.text.DateFormat.getTimeInstance(time, javaLocale)
                else -> java.text.SimpleDateFormat("", javaLocale)
            }
        }
        format.timeZone = timeZone?.javaTimeZone ?: java.util.TimeZone.getDefault()
        format.isLenient = false
        return format
    }

    fun string(from: Date): String = format().format(java.util.Date(from.millis))

    fun date(from: String): Date? {
        val position = java.text.ParsePosition(0)
        val parsed = format().parse(from, position) ?: return null
        return if (position.index == from.length) Date.ofMillis(parsed.time) else null
    }
}

class DateComponents(
    var year: Int? = null,
    var month: Int? = null,
    var day: Int? = null,
    var hour: Int? = null,
    var minute: Int? = null,
    var second: Int? = null,
    var timeZone: TimeZone? = null
)

class Calendar internal constructor(private val javaTimeZone: java.util.TimeZone) {
    enum class Component { era, year, month, day, hour, minute, second, weekday, timeZone }

    private fun javaCalendar(zone: java.util.TimeZone = javaTimeZone) = java.util.Calendar.getInstance(zone)

    fun dateComponents(components: skip.lib.Set<Component>, from: Date): DateComponents {
        val c = javaCalendar().apply { timeInMillis = from.millis }
        // Only year through second and timeZone are filled; era and weekday are never given, even
        // when asked for, unlike Swift.
        return DateComponents(
            year = if (components.contains(Component.year)) c.get(java.util.Calendar.YEAR) else null,
            month = if (components.contains(Component.month)) c.get(java.util.Calendar.MONTH) + 1 else null,
            day = if (components.contains(Component.day)) c.get(java.util.Calendar.DAY_OF_MONTH) else null,
            hour = if (components.contains(Component.hour)) c.get(java.util.Calendar.HOUR_OF_DAY) else null,
            minute = if (components.contains(Component.minute)) c.get(java.util.Calendar.MINUTE) else null,
            second = if (components.contains(Component.second)) c.get(java.util.Calendar.SECOND) else null,
            timeZone = if (components.contains(Component.timeZone)) TimeZone(javaTimeZone) else null
        )
    }

    fun date(from: DateComponents): Date? {
        val c = javaCalendar(from.timeZone?.javaTimeZone ?: javaTimeZone)
        c.clear()
        c.set(from.year ?: 1, (from.month ?: 1) - 1, from.day ?: 1, from.hour ?: 0, from.minute ?: 0, from.second ?: 0)
        return Date.ofMillis(c.timeInMillis)
    }

    companion object {
        val current: Calendar get() = Calendar(java.util.TimeZone.getDefault())
    }
}
