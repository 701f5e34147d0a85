/*
 * Holds selected contact entries in a concurrent map keyed by Int, and calls each registered
 * Listener's onEmpty when a removal leaves the map empty.
 */
package com.milalia.eptt.android.util.datastructures

import util.CallbackRegistry
import com.milalia.eptt.core.common.ContactList
import java.util.concurrent.ConcurrentHashMap

class SelectedContactsMap : ConcurrentHashMap<Int, ContactList.Entry>() {
    val observers = CallbackRegistry<Listener>()

    override fun containsKey(entry: Int): Boolean {
        return super.containsKey(entry)
    }

    override fun containsValue(entry: ContactList.Entry): Boolean {
        return super.containsValue(entry)
    }

    override fun remove(entry: Int): ContactList.Entry? {
        // Emptiness is checked after removing, so onEmpty fires when the last entry goes.
        val removed = super.remove(entry)
        if (removed != null && isEmpty()) observers.notify { onEmpty() }
        return removed
    }

    /**
     * This overload removes only when the key currently maps to the given value, and sends nothing
     * when it returns false.
     */
    override fun remove(entry: Int, value: ContactList.Entry): Boolean {
        val removed = super.remove(entry, value)
        if (removed && isEmpty()) observers.notify { onEmpty() }
        return removed
    }

    interface Listener {
        fun onEmpty()
    }
}
