/*
 * Draws a red circular badge showing a count read through a binding, and draws nothing when the
 * count is zero or below. The count property reads and writes the stored binding's wrappedValue,
 * so the body always shows the value the binding currently holds.
 */
package service.m8

import skip.ui.Binding
import skip.ui.Circle
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Text
import skip.ui.View

internal class NotificationBadge : View {
    constructor(notificationCount: Binding<Int>) {
        this._notificationCount = notificationCount
    }

    /**
     * Setting this assigns the binding's wrappedValue, so the change goes to whatever supplied the
     * binding.
     */
    internal var notificationCount: Int
        get() = _notificationCount.wrappedValue
        set(newValue) {
            _notificationCount.wrappedValue = newValue
        }

    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            // The badge is only drawn while there is something to count
            if (notificationCount > 0) {
                // Builds a localized key whose only content is the count.
                val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
                interpolation.appendInterpolation(notificationCount)
                Text(LocalizedStringKey(interpolation))
                    .foregroundColor(Color.white)
                    .padding(8.0)
                    .background(Color.red)
                    .clipShape(Circle())
                    .Compose(composectx)
            }
            // Returned on both paths, so drawing nothing for a zero count still ends as a normal
            // result.
            ComposeResult.ok
        }
    }

    internal var _notificationCount: Binding<Int>
}
