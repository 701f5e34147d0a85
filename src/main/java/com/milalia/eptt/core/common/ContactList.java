/*
 * Keeps a list of contact entries built on List and sized by a maximum entry count. Each entry
 * carries names, phone and email details, per-contact call and message flags and a presence value.
 * Lookups scan the entries array linearly and skip null slots. The department lookup pairs with an
 * optional DepartmentList, which clone copies along with the entries. The typed overrides cast
 * base results to ContactList.Entry, so every stored entry must be of that type.
 */
package com.milalia.eptt.core.common;

public class ContactList extends List {

    public static class Entry extends List.Entry {
        private static final long serialVersionUID = 5639016565243174563L;

        public String username = null;
        public String firstName = null;
        public String lastName = null;
        public String countryCode = null;
        public String phoneNumber = null;
        public String emailAddress = null;
        public String customer = null;
        public int networkType = 0;
        public String networkDisplayName = null;
        public String externalAlias = null;
        public boolean rxMessages = true;
        public boolean hasLocation = true;
        public boolean hasPresence = true;
        public boolean rxAlertCalls = true;
        public boolean rxBargeCalls = true;
        public boolean rxMultiAdhocCalls = true;
        public boolean blocked = false;
        public boolean favorite = false;
        /**
         * Transient, so Java serialization leaves it out and it comes back as 0 after
         * deserializing; clone still copies it.
         */
        public transient int presence = 0;

        @Override
        public ContactList.Entry clone() {
            ContactList.Entry ce = new ContactList.Entry();
            ce.id = id;
            ce.dId = dId;
            ce.networkType = networkType;
            ce.networkDisplayName = networkDisplayName;
            ce.externalAlias = externalAlias;
            ce.blocked = blocked;
            ce.favorite = favorite;
            ce.rxMessages = rxMessages;
            ce.hasLocation = hasLocation;
            ce.hasPresence = hasPresence;
            ce.username = null == username ? null : new String(username);
            ce.firstName = null == firstName ? null : new String(firstName);
            ce.lastName = null == lastName ? null : new String(lastName);

            ce.countryCode = null == countryCode ? null : new String(countryCode);
            ce.phoneNumber = null == phoneNumber ? null : new String(phoneNumber);

            ce.emailAddress = null == emailAddress ? null : new String(emailAddress);
            ce.customer = null == customer ? null : new String(customer);
            ce.presence = presence;
            ce.rxAlertCalls = rxAlertCalls;
            ce.rxBargeCalls = rxBargeCalls;
            ce.rxMultiAdhocCalls = rxMultiAdhocCalls;
            return ce;
        }

        @Override
        public String getFullyQualifiedName() {
            return username;
        }

        @Override
        public int getPresence() {
            return presence;
        }
    }

    /**
     * Iterates over the same entries array and narrows each item returned by next to
     * ContactList.Entry.
     */
    public static final class ContactListIterator extends ListIterator {

        @Override
        public ContactList.Entry next() {
            return (ContactList.Entry) super.next();
        }

        public ContactListIterator(List.Entry[] entries) {
            super(entries);
        }
    }

    public DepartmentList departmentList = null;

    /**
     * Both constructors set the same type 0 and name and differ only in the maximum entry count
     * passed to List; this one uses 895.
     */
    public ContactList() {
        super(895);
        type = 0;
        name = "Contacts";
    }

    public ContactList(int maxEntries) {
        super(maxEntries);
        type = 0;
        name = "Contacts";
    }

    /**
     * Makes two passes over entries. The first counts entries whose dId equals departmentId, and
     * the second fills an array of exactly that size, in slot order. Returns null rather than an
     * empty array when nothing matches; e.g. three entries with dId 4 and one with dId 7 give a
     * 3-element array for 4 and null for 5.
     */
    public ContactList.Entry[] getEntriesUnderDepartment(int departmentId) {
        int nmatches = 0;
        for (List.Entry e : entries) {
            if (e != null && e.dId == departmentId) {
                ++nmatches;
            }
        }
        if (nmatches == 0) {
            return null;
        }

        ContactList.Entry[] results = new ContactList.Entry[nmatches];
        int index = 0;
        for (List.Entry e : entries) {
            if (e != null && e.dId == departmentId) {
                results[index] = (ContactList.Entry) e;
                ++index;
            }
        }
        return results;
    }

    @Override
    public ContactList.Entry getEntry(int index) {
        return (ContactList.Entry) super.getEntry(index);
    }

    public ContactList.Entry getEntryByUid(int uid) {
        return (ContactList.Entry) getEntryById(uid);
    }

    @Override
    public ContactList.Entry getEntry(String username) {
        return getEntry(getIndexOfEntryByName(username));
    }

    /**
     * Linear scan that returns the slot index of the first entry with this id, or -1 when no entry
     * has it.
     */
    public int getIndex(int id) {
        int index;
        for (index = 0; index < entries.length; ++index) {
            if (entries[index] != null && entries[index].id == id) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Compares by reference to skip the given entry itself, then compares usernames with equals.
     * Every other non-null entry must have a non-null username, or equals throws
     * NullPointerException. Returns false for an empty list.
     */
    public boolean hasDuplicateUsername(ContactList.Entry entry) {
        for (List.Entry e : entries) {
            if (e != null && e != entry && ((ContactList.Entry)e).username.equals(entry.username)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ContactListIterator iterator() {
        return new ContactListIterator(entries);
    }

    @Override
    public ContactList clone() {
        // The copy keeps the same capacity, and copyFrom fills it from this list.
        ContactList list = new ContactList(entries.length);
        list.copyFrom(this);
        // departmentList is cloned only when it is set, so a list without one yields a copy
        // without one.
        if (departmentList != null) {
            list.departmentList = departmentList.clone();
        }
        return list;
    }
}
