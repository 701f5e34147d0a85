package com.milalia.eptt.jcommon.lists;

import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.Presence;

import javax.inject.Inject;

/**
 * Lookups on contact list entries and call-history participants. A user is named by a user id
 * (above 0 when known) and a username; either may be missing.
 */
public final class ListHelper {
    @Inject
    public ListHelper() {
    }

    /** Same user: equal ids when both are known, else equal usernames. */
    public static boolean isSameUser(int userId1, String username1, int userId2, String username2) {
        if (userId1 > 0 && userId2 > 0) {
            return userId1 == userId2;
        }
        return username1 != null && username1.equals(username2);
    }

    public static boolean isSameUser(CallHistEntry.Participant participant, int userId, String username) {
        return participant != null && isSameUser(participant.userId, participant.username, userId, username);
    }

    public static boolean isValidUser(int userId, String username) {
        return userId > 0 || (username != null && username.length() > 0);
    }

    /** The list's entry for the user, by id when known, else by username; null if absent. */
    public static ContactList.Entry getContact(ContactList list, int userId, String username) {
        if (list == null) {
            return null;
        }
        if (userId > 0) {
            return list.getEntryByUid(userId);
        }
        return username != null ? list.getEntry(username) : null;
    }

    /** A radio contact has no presence of its own (shown with the radio icon). */
    public static boolean isRadio(ContactList.Entry entry) {
        return entry != null && !entry.hasPresence && entry.presence != Presence.IN_CALL;
    }

    /** A phone number worth offering: present and not blank. */
    public static boolean isValidNumber(String number) {
        return number != null && number.trim().length() > 0;
    }

    /** A list name split at its owner separator ("%" first, then "@", as GroupList.Entry reads it). */
    public static final class EntryInfo {
        public final String name;
        public final String owner;

        public EntryInfo(String name, String owner) {
            this.name = name;
            this.owner = owner;
        }
    }

    /**
     * Splits fullName, searching for the separator from index from: "ops%north" gives name "ops"
     * and owner "north". Without a separator the whole string is the name and the owner is null.
     */
    public static EntryInfo parseName(String fullName, int from) {
        if (fullName == null) {
            return new EntryInfo(null, null);
        }
        int at = fullName.indexOf('%', from);
        if (at < 0) {
            at = fullName.indexOf('@', from);
        }
        return at > 0 ? new EntryInfo(fullName.substring(0, at), fullName.substring(at + 1)) : new EntryInfo(fullName, null);
    }
}
