// Stand-in for the skip.lib runtime (no registry serves it): Swift-like structured concurrency
// (Task, MainActor, Async, task groups) on Kotlin coroutines. Only the members the app calls.
package skip.lib

import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class TaskPriority

/** A unit of asynchronous work, started at once. */
class Task<T> private constructor(private val deferred: Deferred<T>) {
    constructor(priority: TaskPriority? = null, operation: suspend () -> T) : this(start(false, operation))
    constructor(isMainActor: Boolean, operation: suspend () -> T) : this(start(isMainActor, operation))

    suspend fun value(): T = deferred.await()

    fun cancel() = deferred.cancel()

    companion object {
        private val scope = CoroutineScope(SupervisorJob())

        private fun <T> start(isMainActor: Boolean, operation: suspend () -> T): Deferred<T> =
            scope.async(if (isMainActor) Dispatchers.Main else Dispatchers.Default) { operation() }

        fun <T> detached(priority: TaskPriority? = null, operation: suspend () -> T): Task<T> = Task(priority, operation)
    }
}

/** Runs work on the main thread. */
object MainActor {
    suspend fun <T> run(body: suspend () -> T): T = withContext(Dispatchers.Main.immediate) { body() }
}

suspend fun <T, R> T.mainactor(block: (T) -> R): R = MainActor.run { block(this) }

/** Runs work off the main thread. */
object Async {
    suspend fun <T> run(body: suspend () -> T): T = withContext(Dispatchers.IO) { body() }
}

class TaskGroup<T> internal constructor(private val scope: CoroutineScope) {
    fun addTask(operation: suspend () -> T) {
        scope.async(Dispatchers.IO) { operation() }
    }
}

/** Runs [body], then waits for every task it added. */
suspend fun <T : Any, R> withTaskGroup(of: KClass<T>, body: suspend (TaskGroup<T>) -> R): R =
    coroutineScope { body(TaskGroup(this)) }
