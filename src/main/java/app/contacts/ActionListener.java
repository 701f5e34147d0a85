/*
 * Single-method callback that hands one ContactEntry to its implementer.
 */
package app.contacts;

import app.messaging.ContactEntry;

public interface ActionListener {
   void onEvent(final ContactEntry entry);
}
