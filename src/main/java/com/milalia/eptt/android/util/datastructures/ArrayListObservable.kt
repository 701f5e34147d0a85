package com.milalia.eptt.android.util.datastructures

import app.layout.AppUtils
import util.CallbackRegistry
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.List
import com.milalia.eptt.jcommon.Debugger

/**
 * contains, and through it the duplicate checks in both add overloads, matches entries by id
 * rather than by equals.
 */
open class ArrayListObservable<T : List.Entry> : ArrayList<T>() {
    val observers = CallbackRegistry<Observer2<T>>()

    final override fun add(element: T): Boolean {
        // A matching contact entry empties the list before it is added.
        if (element is ContactList.Entry) {
            if (AppUtils.hasNetworkType(element)) {
                clear()
            }
        }
        // A second entry with an id already present is dropped, returns false, and no observer is
        // told.
        val added = if (element !in this) super.add(element) else false
        if (added) {
            observers.notify { onAdded(element) }
        }
        return added
    }

    final override fun add(index: Int, element: T) {
        if (element !in this) {
            super.add(index, element)
            observers.notify { onAdded(element) }
        } // else skip.
    }

    /**
     * Elements go in without an id check, and every one is reported to observers as added.
     */
    final override fun addAll(elements: Collection<T>): Boolean {
        val result = super.addAll(elements)
        elements.forEach {
            observers.notify { onAdded(it) }
        }
        return result
    }

    final override fun clear() {
        super.clear()
        if (size == 0) {
            Debugger.i("ALO", "red leader all clear")
            observers.notify { onCleared() }
        }
    }

    final override fun contains(element: T): Boolean {
        // Scans the list by id, so entries taken out by any method are no longer matched.
        return any { it.id == element.id }
    }

    final override fun indexOf(element: T): Int {
        return super.indexOf(element)
    }

    final override fun lastIndexOf(element: T): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Removes the entry in this list that has the same id as the given one.
     */
    final override fun remove(element: T): Boolean {
        // Matched by id, so the stored instance, not the argument, is removed and sent to
        // observers.
        val entryInSelf = find {
            it.id == element.id
        }

        val ret = entryInSelf?.let { super.remove(it) }.also {
            if (entryInSelf != null) {
                observers.notify { onRemoved(entryInSelf) }
            }
        }
        // False when no entry had that id.
        return ret ?: false
    }

    final override fun addAll(index: Int, elements: Collection<T>): Boolean {
        val result = super.addAll(index, elements)
        elements.forEach {
            observers.notify { onAdded(it) }
        }
        return result
    }


    interface Observer2<T> {
        fun onAdded(entry: T)
        fun onRemoved(entry: T)
        fun onCleared()
    }
}
