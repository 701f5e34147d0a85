package util

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listeners of one type, told about an event in the order they were added. A listener added or
 * removed while a notification runs takes effect from the next notification.
 */
class CallbackRegistry<T> {
    val callbacks = CopyOnWriteArrayList<T>()

    fun add(callback: T) {
        callbacks.addIfAbsent(callback)
    }

    fun remove(callback: T) {
        callbacks.remove(callback)
    }

    /** Runs block on every listener. */
    fun notify(block: T.() -> Unit) {
        for (callback in callbacks) {
            callback.block()
        }
    }
}
