/*
 * Holds the members of the group with the given id as Entry objects in the inherited entries
 * array, using each member's id as its slot number. addRow places a new entry in slot _id, fills
 * its name fields by splitting a colon-separated string in parseUsername, and sets dirtyState to
 * 1. getEntryByUserId finds a member by user id instead of by slot. clone copies the inherited
 * state through copyFrom, clones the department list and keeps the group id.
 */
package com.milalia.eptt.core.common;

public class GroupMemberList extends List {

    public int id = 0;
    public DepartmentList departmentList = null;
    
    public void addRow(int _id, String _username, int _userId) {
        
        // Both branches create a new Entry, so an existing member in this slot is replaced rather
        // than updated, and fields not set below go back to their defaults. _id must lie within
        // the entries array.
        Entry entry = getEntry(_id);
        if (entry == null) {
            entry = new Entry();
            entries[_id] = entry;
        } else {
            entry = new Entry ();
            entries[_id] =  entry;
        }
        
        entry.id = _id;
        entry.userId = _userId;
        
        parseUsername(entry, _username);
        // Setting dirtyState to 1 marks the list as changed after each added row.
        dirtyState = 1;
        
    }
    
    
    public Entry getEntryByUserId(int userId) {
        
        // Returns the first entry with a matching userId, or null. userId defaults to 0, so a
        // lookup of 0 can match an entry that never received one.
        for (int index=0; index<entries.length; ++index) {
            
            if (entries[index] != null && ((Entry) entries[index]).userId == userId) {
                
                return (Entry) entries[index];
            }
        }
        
        return null;
    }

    
    // Splits "username:firstName:lastName:phoneNumber" into the entry's fields
    private static void parseUsername(Entry entry, String username) {
        
        // For example, "alice:Al:Smith:555" fills username alice, firstName Al, lastName Smith and
        // phoneNumber 555. "bob" sets only username. A null or empty string sets username to "".
        if (username != null && username.length() != 0) {
        
            int colonIndex = username.indexOf(':');
            
            // A colon at position 0 does not count as a separator, so ":x" becomes the whole
            // username.
            if (colonIndex > 0) {
        
                entry.username = username.substring(0, colonIndex);
        
                username = username.substring(colonIndex+1);
        
                colonIndex = username.indexOf(':');
                // firstName is set only when a second colon follows, so "bob:Rob" leaves firstName
                // null. An empty field, as in "bob::", gives "".
                if (colonIndex >= 0) {
                    
                    if (colonIndex == 0) {
                        entry.firstName = "";
                    } else {
                        entry.firstName = username.substring(0, colonIndex);
                    }
                    
                    username = username.substring(colonIndex+1);
                    
                    colonIndex = username.indexOf(':');
                    // lastName and phoneNumber are set only when a third colon exists.
                    if (colonIndex >= 0) {
                        
                        if (colonIndex == 0) {
                            entry.lastName = "";
                        } else {
                            entry.lastName = username.substring(0, colonIndex);
                        }
                        
                        // The phone number takes everything after the third colon, including any
                        // further colons.
                        entry.phoneNumber = username.substring(colonIndex+1);
                    }
                }
                
            } else {
                entry.username = username;
            }
            
        } else {
            entry.username = "";
        }
    }

    
    /**
     * Returns a typed iterator for this list. Useful for situations where the returned object must
     * be a GroupMemberList.Entry. Caller should likely have the object cast for convenience.
     */
    @Override
    public GroupMemberListIterator iterator() {
        return new GroupMemberListIterator(this.entries);
    }

    /**
     * Clone contents of this group member list into returned list. Uses superclass clone to handle common fields, and
     * clones any group-member-list-specific fields
     */
    @SuppressWarnings({ "unchecked" })
	@Override
    public GroupMemberList clone() {
        // The new list gets a capacity equal to this list's array length, and copyFrom fills in
        // the inherited state.
        GroupMemberList cloned = new GroupMemberList(this.entries.length);
        cloned.copyFrom(this);
        
        if (this.departmentList!=null) {
            cloned.departmentList = departmentList.clone();
        }
        
        // Keeps the group id, which copyFrom does not set in this class.
        cloned.id = id;
        
        return cloned;
    }

    /**
     * Get an entry from this group member list. Same as the superclass, but casts the returned List.Entry to a 
     * GroupMemberList.Entry
     */
    @Override
    public GroupMemberList.Entry getEntry(int index) {
        return (GroupMemberList.Entry) super.getEntry(index);
    }

    /**
     * Get an entry from this group member list. Same as the superclass, but casts the returned List.Entry to a 
     * GroupMemberList.Entry
     */
    @Override
    public GroupMemberList.Entry getEntry(String name) {
        return getEntry(getIndexOfEntryByName(name));
    }

    
    /*******************************************************************************
     *                                                                             *
     * GroupMemberListIterator                                                     *
     *                                                                             *
     ******************************************************************************/

    public static final class GroupMemberListIterator extends List.ListIterator {
        
        public GroupMemberListIterator(List.Entry[] srcEntries) {
            super(srcEntries);
        }

        /**
         * Overriden to return specific classes.
         * 
         * @return next entry for this list
         */
        @Override
        public GroupMemberList.Entry next() {
            return (GroupMemberList.Entry) super.next();
        }
    }

    
    public GroupMemberList() {
        // The default list has room for 255 members and list type 3.
        super(255);
        type = 3;
        name = "Group Member List";
    }


    /**
     * Creates a list of the given size.
     */
	public GroupMemberList(int maxSize){
        super(maxSize);
        type = 3;
        name = "Group Member List";
    }
    
    
    
    // GroupMemberList entry
    public static class Entry extends List.Entry {

        private static final long serialVersionUID = 2932248912974022194L;
        
        public String username = null;
        public int userId = 0;
        public String firstName = null;
        public String lastName = null;
        public String countryCode = null;
        public String phoneNumber = null;
        public String emailAddress = null;
        public String customer = null;
        
        public boolean isReceiver  = true;
        public boolean canInitiate = true;
        /**
         * Copied by clone along with the permission flags.
         */
        public int talkerPrioirty = 0;

        public boolean listenOnly = false;
    
        /**
         * Not serialized; getPresence returns it, and clone copies it.
         */
        public transient int presence = 0;
        
        @Override
        public GroupMemberList.Entry clone() {
            // Copies the fields one by one, with each String copied into a new String object, so
            // the clone shares no mutable state with the original.
            GroupMemberList.Entry cloned = new GroupMemberList.Entry();
            cloned.id = this.id;
            cloned.dId = this.dId;
            cloned.userId = this.userId;
            cloned.username = (this.username==null) ? null : new String(this.username);
            cloned.firstName = (this.firstName==null) ? null : new String(this.firstName);
            cloned.lastName = (this.lastName==null) ? null : new String(this.lastName);
            cloned.countryCode = (this.countryCode==null) ? null : new String(this.countryCode);
            cloned.phoneNumber = (this.phoneNumber==null) ? null : new String(this.phoneNumber);
            cloned.emailAddress = (this.emailAddress==null) ? null : new String(this.emailAddress);
            cloned.customer = (this.customer==null) ? null : new String(this.customer); 
            cloned.isReceiver = this.isReceiver;
            cloned.canInitiate = this.canInitiate;
            cloned.talkerPrioirty = this.talkerPrioirty;
            cloned.listenOnly = this.listenOnly;
            cloned.presence = this.presence;
                    
            return cloned;
        }
        
        @Override
        public String getFullyQualifiedName() {
            // Returns only the username, not the first or last name.
            return username;
        }
        @Override
        public int getPresence () {
            return presence;
        }
    }
    
}
