package com.milalia.eptt.android.viewmodel

import app.layout.AppUtils
import app.messaging.ContactEntry

class MessageComparator: Comparator<ContactEntry> {
    override fun compare(o1: ContactEntry, o: ContactEntry): Int {
        // Arguments are passed in reverse order, so entries sort by mid in descending order.
        return AppUtils.compareNullable(o.mid, o1.mid)
    }
}
