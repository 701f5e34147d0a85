package com.milalia.eptt.android.googlemap.domain;

import static org.junit.Assert.assertEquals;

import com.milalia.eptt.core.common.ContactList;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Geo-select calls the members whose pins the drawn area marked selected, and no others. */
public class MapContextGeoSelectionTest {

    private static MapPin pin(int userId, String name, boolean selected) {
        MapPin pin = new MapPin();
        pin.participant.userId = userId;
        pin.participant.name = name;
        pin.selected = selected;
        return pin;
    }

    @Test
    public void selectionHoldsOnlySelectedMembers() {
        MapContext context = new MapContext();
        context.setPins(new ArrayList<>(Arrays.asList(pin(1, "ann", true), pin(2, "bob", false), pin(3, "cid", true))));

        ArrayList<ContactList.Entry> selection = context.getGeoSelection();

        assertEquals(2, selection.size());
        selection.sort((a, b) -> Integer.compare(a.id, b.id));
        assertEquals(1, selection.get(0).id);
        assertEquals("ann", selection.get(0).username);
        assertEquals(3, selection.get(1).id);
    }
}
