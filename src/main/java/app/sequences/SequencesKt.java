package app.sequences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import layout.AppUtils;

public final class SequencesKt extends SequenceBase {

    /**
     * Reads the sequence's iterator to the end into a new list, then hands that list to
     * AppUtils.toSingletonOrEmpty.
     */
    public static final List toList(Sequence sequence) {
        final ArrayList list = new ArrayList();
        final Iterator it = sequence.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            list.add(next);
        }
        return AppUtils.toSingletonOrEmpty(list);
    }
}
