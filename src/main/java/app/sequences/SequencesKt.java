/*
 * Drains a Sequence into a List by walking its iterator once and collecting every element in
 * order.
 */
package app.sequences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

public final class SequencesKt extends SequenceBase {

    /**
     * Consumes the sequence's iterator to its end, so a once-only sequence, such as one made by
     * asSequence, cannot be read again afterwards.
     */
    public static final List toList(Sequence sequence) {
        final ArrayList list = new ArrayList();
        final Iterator it = sequence.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            list.add(next);
        }
        // An empty or one-element result is returned as the smaller read-only list.
        switch (list.size()) {
            case 0:
                return CollectionsKt.emptyList();
            case 1:
                return CollectionsKt.listOf(list.get(0));
            default:
                return list;
        }
    }
}
