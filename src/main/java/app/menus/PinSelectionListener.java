/*
 * Callback taking the contact entry whose pin was selected.
 */
package app.menus;

import app.messaging.ContactEntry;

public interface PinSelectionListener {
    void onPinSelected(ContactEntry contactEntry);
}
