// Stand-in for the skip.model runtime (no registry serves it): Swift-like observation
// (Observable, ObservableObject, Published) over Compose snapshot state, and the few Combine
// pieces the app uses (PassthroughSubject, a repeating Timer publisher, AnyCancellable).
// Only the members the app calls.
package skip.model

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import skip.foundation.Date
import skip.foundation.RunLoop
import skip.foundation.Timer

/** Marks a class whose Observed properties recompose the views that read them. */
interface Observable

/** One observed property: its reads subscribe the reading view, its writes recompose it. */
class Observed<T>(wrappedValue: T) {
    private val state = mutableStateOf(wrappedValue)
    var wrappedValue: T
        get() = state.value
        set(newValue) {
            state.value = newValue
        }
}

/** An ObservableObject's published property; the same as an observed one. */
typealias Published<T> = Observed<T>

/** Announces a coming change of an ObservableObject; views that read [changeCount] recompose. */
class ObservableObjectPublisher {
    private val changes = mutableIntStateOf(0)
    val changeCount: Int get() = changes.intValue

    fun send() {
        changes.intValue += 1
    }
}

interface ObservableObject {
    val objectWillChange: ObservableObjectPublisher
}

class AnyCancellable(private val onCancel: () -> Unit) {
    fun cancel() = onCancel()
}

class PassthroughSubject<Output, Failure> {
    private val subscribers = java.util.concurrent.CopyOnWriteArrayList<(Output) -> Unit>()

    fun send(value: Output) = subscribers.forEach { it(value) }

    fun sink(receiveValue: (Output) -> Unit): AnyCancellable {
        subscribers.add(receiveValue)
        return AnyCancellable { subscribers.remove(receiveValue) }
    }
}

/** Publishes the current date every [interval] seconds on the main thread once connected. */
class TimerPublisher internal constructor(private val interval: Double) {
    fun autoconnect(): TimerPublisher = this

    fun sink(receiveValue: (Date) -> Unit): AnyCancellable {
        val handler = android.os.Handler(android.os.Looper.getMainLooper())
        val delay = (interval * 1000).toLong()
        val tick = object : Runnable {
            override fun run() {
                receiveValue(Date())
                handler.postDelayed(this, delay)
            }
        }
        handler.postDelayed(tick, delay)
        return AnyCancellable { handler.removeCallbacks(tick) }
    }
}

/**
 * tolerance, on and in_ are ignored here, and each sink starts its own timer rather than sharing
 * one as Swift's autoconnect does.
 */
fun Timer.Companion.publish(every: Double, tolerance: Double?, on: RunLoop, in_: RunLoop.Mode): TimerPublisher = TimerPublisher(every)
