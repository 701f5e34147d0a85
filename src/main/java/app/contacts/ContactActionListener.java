/*
 * Callbacks for clicks on contact rows, requests for contact info and list refreshes.
 */
package app.contacts;

import app.callevent.ChatContactItem;

public interface ContactActionListener {
    void onContactClick(ChatContactItem entry);

    void onRefresh();

    void onContactInfo(ChatContactItem entry);
}
