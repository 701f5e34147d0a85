/*
 * Callbacks for a contact entry's pin being removed or changing status.
 */
package app.menus;

import app.messaging.ContactEntry;

public interface PinListener {
    void onPinRemoved(ContactEntry contactEntry);

    void onPinStatusChanged(ContactEntry contactEntry, int i);
}
