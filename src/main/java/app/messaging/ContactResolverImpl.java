/*
 * Looks up each receiver or participant by user id in the contact-list use case and collects the
 * entries found, keeping input order. Both methods run the same loop; they differ only in the id
 * field read and in the explicit null check on the array.
 */
package app.messaging;

import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.MessageReceiver;
import com.milalia.eptt.core.common.Participant;

import java.util.ArrayList;
import java.util.Objects;

public final class ContactResolverImpl implements ContactResolver {

    public final ContactListUseCase contactList;

    public ContactResolverImpl(ContactListUseCase contListUsc) {
        this.contactList = Objects.requireNonNull(contListUsc, "contListUsc");
    }

    @Override
    public ArrayList<ContactList.Entry> resolveReceivers(MessageReceiver[] receivers) {
        final var fwdEntries = new ArrayList<ContactList.Entry>();

        for (MessageReceiver r : receivers) {
            // Ids with no entry are skipped, so three receivers with the middle one unknown yield
            // a two-entry list; an empty array yields an empty list.
            final ContactList.Entry newEntry = contactList.getEntryByUid(r.uid);
            if (null == newEntry) {
                continue;
            }
            fwdEntries.add(newEntry);
        }

        return fwdEntries;
    }

    @Override
    public ArrayList<ContactList.Entry> resolveParticipants(Participant[] messRx) {
        Objects.requireNonNull(messRx, "messRx");
        ArrayList<ContactList.Entry> fwdEntries = new ArrayList<>();
        for (Participant participant : messRx) {
            final ContactList.Entry newEntry = contactList.getEntryByUid(participant.userId);
            if (null == newEntry) {
                continue;
            }
            fwdEntries.add(newEntry);
        }
        return fwdEntries;
    }
}
