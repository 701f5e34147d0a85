/*
 * Contract for turning message receivers or participants into contact-list entries, each call
 * returning its own mutable list.
 */
package app.messaging;

import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.MessageReceiver;
import com.milalia.eptt.core.common.Participant;

import java.util.ArrayList;

public interface ContactResolver {

    ArrayList<ContactList.Entry> resolveReceivers(MessageReceiver[] messRx);

    ArrayList<ContactList.Entry> resolveParticipants(Participant[] messRx);
}
