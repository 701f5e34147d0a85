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
        // Emptiness is checked before removing, so onEmpty fires when remove is called on an
        // already empty map, not when the last entry goes.
        if (isEmpty()) observers.notify { onEmpty() }
        return super.remove(entry)
    }

    override fun remove(entry: Int, value: ContactList.Entry): Boolean {
        if (isEmpty()) observers.notify { onEmpty() }
        return super.remove(entry, value)
    }

    interface Listener {
        fun onEmpty()
    }
}
