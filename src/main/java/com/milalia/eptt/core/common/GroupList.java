/*
 * Keeps groups as GroupList.Entry objects in the inherited entries array and looks them up by
 * group id, channel number, server index, uid or department. sort() orders the entries through
 * EntryComparator, by channel number, then favourite flag, then lower-case name, and then gives
 * unnumbered entries the next free channel numbers. getChannelCount and getMaxChannelNumber
 * compute their values once and cache them, and sort() is the only method here that resets those
 * caches. updateGroupTypes rewrites each entry's groupType from its alert and initiate settings.
 * The nested constant classes convert type codes to names and back.
 */
package com.milalia.eptt.core.common;

import app.layout.AppUtils;
import app.core.DebugLog;

import java.util.Arrays;
import java.util.Comparator;

public class GroupList extends List {

	/**
	 * updateGroupTypes gives a PERSONAL group whose name starts with this prefix the type
	 * CONTACT_ON_CHANNEL_LIST.
	 */
	public static final String CONTACT_ON_CHANNEL_LIST_PREFIX = "COCL";
	
	/**
	 * clone copies this by cloning it rather than sharing the same object.
	 */
	public DepartmentList departmentList = null;
    
    /**
     * -1 means "not yet computed"; sort() sets both caches back to -1 and clone carries them over
     * unchanged.
     */
    private transient int cachedChannelCount = -1;
    private transient int cachedMaxChannelNumber = -1;
    
    public GroupList() {
        // The default list has room for 511 entries and list type 1.
        super(511);
        type = 1;
        name = "Groups";
    }

    /**
     * Creates a list of the given size.
     */
	public GroupList(int maxSize) {
        super(maxSize);
        type = 1;
        name = "Groups";
    }
	
    public int getChannelCount() {
        
        // Returns the cached count without rescanning, so the value stays the same until sort()
        // clears the cache.
        if (cachedChannelCount >= 0) {
            return cachedChannelCount;
        }
        
        cachedChannelCount = 0;
        
        // Counts the slots that are not null, so empty slots in the array are not counted.
        for (List.Entry element : this.entries) {
            if (element != null) {
                ++cachedChannelCount;
            }
        }
        
        return cachedChannelCount;
    }
    
    public GroupList.Entry[] getEntriesUnderDepartment(int dId) {
        
        // Makes two passes: the first counts the matches so the result array has exactly that
        // size, and the second fills it.
        int count = 0;
        for (List.Entry each : entries) {
            if (each != null && each.dId == dId) {
                ++count;
            }
        }
        
        if (count == 0) {
            // Returns null when no group belongs to the department, never an empty array.
            return null;
        }
        
        GroupList.Entry[] notUnder = new GroupList.Entry[count];
        int index = 0;
        for (List.Entry each : entries) {
            if (each != null && each.dId == dId) {
                notUnder[index++] = (GroupList.Entry) each;
            }
        }
        
        return notUnder;
    }
    
    /**
     * Returns the entry with the given channel number, or null if there is none.
     * 
     * @param destIndex : channel number to look for
     */
    public GroupList.Entry getEntryByChannel(int destIndex) {
        
        // Scans linearly and returns the first match. Unnumbered entries hold channel 0, so a
        // lookup of 0 returns the first of them.
        for (List.Entry each : entries) {
            if (each != null) {
                GroupList.Entry entry = (GroupList.Entry) each;
                if (entry.channelNumber == destIndex) {
                    return entry;
                }
            }
        }
        
        return null;
    }
    
    public GroupList.Entry getEntryByGid(int gid) {
        // Matches on the inherited List.Entry id and returns the first match, or null.
        for (List.Entry each : entries) {
            
            if (each != null && each.id == gid) {
                return (GroupList.Entry) each;
            }
        }
        return null;
    }
    
    /**
     * serverIndex is the position an entry had before sort() reordered the array, so this lookup
     * finds an entry by that original position.
     */
    public synchronized GroupList.Entry getEntryByServerIndex(int index) {
        DebugLog.debug1(64, "LIST: getEntryByServerIndex ", index);

        for (List.Entry element : entries) {
            GroupList.Entry each = (GroupList.Entry) element;
            if (each != null && each.serverIndex == index) {
                return each;
            }
        }

        return null;
    }
    
    public GroupList.Entry getEntryByUid(int uid) {
        
        for (List.Entry each : entries) {
            // The instanceof test skips null slots. uid defaults to -1, so a lookup of -1 returns
            // the first entry that never received a uid.
            if (each instanceof GroupList.Entry) {
                GroupList.Entry entry = (GroupList.Entry) each;
                if (entry.uid == uid) {
                    return entry;
                }
            }
        }
        
        return null;
    }
    
    public int getMaxChannelNumber() {
        
        // A cached value of 0 or more is returned as it is. The result is 0 when the list is empty
        // or no entry has a channel number.
        if (cachedMaxChannelNumber >= 0) {
            return cachedMaxChannelNumber;
        }
        
        // Update cached value
        cachedMaxChannelNumber = 0;
        
        for (List.Entry element : this.entries) {
            if (element != null) {
                int elementChannelNumber = ((GroupList.Entry) element).channelNumber;
                if (elementChannelNumber > cachedMaxChannelNumber) {
                    cachedMaxChannelNumber = elementChannelNumber;
                }
            }
        }
        
        return cachedMaxChannelNumber;
    }

    public synchronized int getServerIndexOfEntry(int id) {
        DebugLog.debug1(64, "LIST: getServerIndexOfEntry ", id);

        // Returns -1 when no group has this id, and also when the group exists but its serverIndex
        // was never set.
        GroupList.Entry entry = getEntryByGid(id);
        if (entry != null) {
            return entry.serverIndex;
        }

        return -1;
    }

    /**
     * Sort the list by channel number, favourite flag and name. If the first entry has no server index yet, the
     * current positions are stored as server indices first. Entries without a channel number get the next number
     * after the previous entry.
     */
    public void sort() {

        // Clear cached values
        cachedChannelCount = -1;
        cachedMaxChannelNumber = -1;

        // The first entry's serverIndex is the only one checked. When it is negative, every entry
        // gets its current position as its server index before sorting. For example, entries A, B,
        // C at -1 become 0, 1, 2.
        boolean force = (entries.length > 0) ? (((GroupList.Entry) entries[0]).serverIndex < 0) : false;
        DebugLog.debug1(2, "LIST: sort, updateServerIndicies?", force);

        if (force) {
            for (int index = 0; index < entries.length; index++) {
                ((GroupList.Entry) entries[index]).serverIndex = index;
            }
        }

        // After this, numbered entries come first in ascending order and are followed by the
        // unnumbered ones.
        Arrays.sort(entries, new EntryComparator());

        // Numbers the unnumbered entries, continuing after the last numbered one. For example,
        // sorted channels 3, 5, 0, 0 become 3, 5, 6, 7. With no numbered entries the result is 1,
        // 2, 3, and so on.
        int prevChannelNumber = 1;
        for (List.Entry element : this.entries) {
            GroupList.Entry currentEntry = (GroupList.Entry) element;
            if (currentEntry.channelNumber > 0) {
                prevChannelNumber = currentEntry.channelNumber + 1;
            } else {
                currentEntry.channelNumber = prevChannelNumber++;
            }
        }
    }

    /**
     * Update the group types, based on the alert flag and other settings.
     */
    public void updateGroupTypes() {
        // Running this a second time gives the same result. Converted types are no longer
        // ENTERPRISE or PERSONAL, and the other branches set the same values again.
        for (List.Entry element : this.entries) {
            if (!(element instanceof GroupList.Entry)) {
                continue;
            }
            GroupList.Entry entry = (GroupList.Entry) element;
            
            // An ENTERPRISE group that does not alert its members becomes SURVEILLANCE whatever
            // its initiateType. Otherwise ANYONE gives DISPATCH, BROADCAST gives BROADCAST with
            // message receipt turned off, and OWNER or MEMBER leave the group ENTERPRISE.
            if (entry.groupType == GroupType.ENTERPRISE) {
                if (entry.alertGroupMembers == false) {
                	entry.groupType = GroupType.SURVEILLANCE;
                    continue;
                }
                if (entry.initiateType == InitiateType.ANYONE) {
                    entry.groupType = GroupType.DISPATCH;
                } else if (entry.initiateType == InitiateType.BROADCAST) {
                    entry.groupType = GroupType.BROADCAST;
                    entry.rxMessages = false;
                }
            } else if (entry.groupType == GroupType.PERSONAL) {
                // A PERSONAL group without the prefix keeps its type but is marked as not
                // blockable.
                if (entry.name.startsWith(GroupList.CONTACT_ON_CHANNEL_LIST_PREFIX)) {
                    entry.groupType = GroupType.CONTACT_ON_CHANNEL_LIST;
                } else {
                    entry.blockable = false;
                }
            }
        }
    }
    
    /**
     * Returns a typed iterator for this list. Useful for situations where the returned object must
     * be a GroupList.Entry. Caller should likely have the object cast for convenience.
     */
    @Override
    public GroupListIterator iterator() {
        // The iterator walks the same entries array, so it sees any change made through this list.
        return new GroupListIterator(this.entries);
    }

    /**
     * Clone contents of this grouplist into returned grouplist. Uses superclass clone to handle common fields, and
     * clones any grouplist-specific fields
     */
    @SuppressWarnings({ "unchecked" })
	@Override
    public GroupList clone() {
        // The new list gets a capacity equal to this list's array length. copyFrom fills in the
        // inherited state, and the caches are copied so the clone does not have to recompute them.
        GroupList cloned = new GroupList(this.entries.length);
        cloned.copyFrom(this);
        
        cloned.cachedChannelCount = cachedChannelCount;
        cloned.cachedMaxChannelNumber = cachedMaxChannelNumber;
        
        if (this.departmentList!=null) {
            cloned.departmentList = departmentList.clone();
        }
        
        return cloned;
    }

    /**
     * Get an entry from this group list. Same as the superclass, but casts the returned List.Entry to a 
     * GroupList.Entry
     */
    @Override
    public GroupList.Entry getEntry(int index) {
        return (GroupList.Entry) super.getEntry(index);
    }

    /**
     * Get an entry from this group list. Same as the superclass, but casts the returned List.Entry to a 
     * GroupList.Entry
     */
    @Override
    public GroupList.Entry getEntry(String name) {
        // Resolves the name to an index through getIndexOfEntryByName, then uses the index lookup
        // above, which casts the result.
        return getEntry(getIndexOfEntryByName(name));
    }

    // GroupList entry-comparator
    // CHANNEL should come first, then favourites, then alpha sort
    public static final class EntryComparator implements Comparator {

        @Override    
        public final boolean equals(Object obj) {
            // Reports every other object as unequal, even another EntryComparator.
            return false;
        }

        @Override
        public final int compare(Object o1, Object o2) {

            List.Entry e1 = (List.Entry) o1;
            List.Entry e2 = (List.Entry) o2;

            GroupList.Entry entry1 = (GroupList.Entry) e1;
            GroupList.Entry entry2 = (GroupList.Entry) e2;

            int chan1 = entry1.channelNumber;
            int chan2 = entry2.channelNumber;

            if ((chan1 > 0) && (chan2 > 0)) {
                if (chan1 < chan2) {
                    return -1;
                }
                if (chan1 > chan2) {
                    return 1;
                }
            } else if (chan1 > 0) {
                return -1;
            } else if (chan2 > 0) {
                return 1;
            }

            boolean fav1 = entry1.favorite;
            boolean fav2 = entry2.favorite;

            // Among entries still tied, favourites come first, so an unnumbered favourite "beta"
            // sorts before an unnumbered non-favourite "Alpha".
            if (fav1 && !fav2) {
                return -1;
            }
            if (!fav1 && fav2) {
                return 1;
            }

            // Names are lower-cased so the order ignores case: "alpha" sorts before "Bravo" even
            // though 'B' comes before 'a' in plain String order.
            String name1 = entry1.name.toLowerCase();
            String name2 = entry2.name.toLowerCase();
            return name1.compareTo(name2);
        }
    }
    
    public static class Entry extends List.Entry {

		private static final long serialVersionUID = -8952336162770109013L;

        public Entry() { 
            super(); 
        }
        
        /**
         * getName and getOwner look for the separator at index 1 ("%") first and use the one at
         * index 0 ("@") only when "%" is absent.
         */
        public static final String[] NAME_SEPARATORS = {"@", "%", ""};

        public int version = 0;
        public String name = null;
        
        public int groupType = GroupType.ENTERPRISE;
        
        public String description = null;
        public String customer = null;
        public int priority = 0;
        
        public int initiateType = InitiateType.MEMBER;
        public boolean canInitiate = true;
        public boolean isReceiver = true;
        public boolean joinCallInProgress = true;
        public boolean editorOption = true;
        public boolean visibilityOption = true;
        public boolean alertGroupMembers = true;
        
        /**
         * Holds one of the CleanupCallCondition codes below.
         */
        public int cleanupCallCondition = CleanupCallCondition.WITH_ONE_OR_LESS_MEMBERS;

        
        public int floorTakenDuration = 30;

        public int callIdleTimeout = 30;
        public int networkType = 0;
        public String networkDisplayName = null;
        public String externalAlias = null;

        public boolean rxMessages = true;
        
        public boolean hasLocation = true;
        
        public boolean viewGroupAllowed = true;
        
        public boolean listenOnly = false;
        
        public boolean blockable = true;
        public boolean blocked = false;
        public boolean favorite = false;
        
        /**
         * 0 means "no channel number". sort() replaces 0 with the next number after the previous
         * entry.
         */
        public int channelNumber = 0;
        
        public boolean largeGroup = false;
        
        public int uid = -1;
        
        public MessageTemplate[] messageTemplates = null;
        
        public transient int presence = 0;
        /**
         * Stays -1 until sort() records the entry's position before sorting. getEntryByServerIndex
         * and getServerIndexOfEntry read it.
         */
        public int serverIndex = -1;
        
        @Override
        public GroupList.Entry clone() {
            // Copies the fields one by one; each String is copied into a new String object and
            // each message template is cloned on its own.
            GroupList.Entry cloned = new GroupList.Entry();
            cloned.id = this.id;
            cloned.dId = this.dId;
            cloned.version = this.version;
            cloned.largeGroup = this.largeGroup;
            cloned.networkType = this.networkType;
            cloned.networkDisplayName = (this.networkDisplayName==null) ? null : new String(this.networkDisplayName); 
            cloned.externalAlias = (this.externalAlias==null) ? null : new String(this.externalAlias); 
            cloned.rxMessages = this.rxMessages;
            cloned.hasLocation = this.hasLocation;
            cloned.blockable = this.blockable;
            cloned.blocked = this.blocked;
            cloned.favorite = this.favorite;
            cloned.channelNumber = this.channelNumber;
            cloned.name = (this.name==null) ? null : new String(this.name); 
            cloned.groupType = this.groupType;
            cloned.description = (this.description==null) ? null : new String(this.description); 
            cloned.customer = (this.customer==null) ? null : new String(this.customer); 
            cloned.priority = this.priority;
            cloned.initiateType = this.initiateType;
            cloned.canInitiate = this.canInitiate;
            cloned.isReceiver = this.isReceiver;
            cloned.joinCallInProgress = this.joinCallInProgress;
            cloned.editorOption = this.editorOption;
            cloned.visibilityOption = this.visibilityOption;
            cloned.alertGroupMembers = this.alertGroupMembers;
            cloned.cleanupCallCondition = this.cleanupCallCondition;
            cloned.floorTakenDuration = this.floorTakenDuration;
            cloned.callIdleTimeout = this.callIdleTimeout;
            cloned.viewGroupAllowed = this.viewGroupAllowed;
            cloned.listenOnly = this.listenOnly;
            cloned.presence = this.presence;
            cloned.serverIndex = this.serverIndex;
            cloned.uid = this.uid;
            if ( this.messageTemplates==null ) {
                cloned.messageTemplates=null;
            } else {
                int n = this.messageTemplates.length;
                // The clone gets its own array of templates, so replacing an element in one entry
                // does not change the other.
                cloned.messageTemplates = new MessageTemplate[n];
                for ( int i=0; i<n; ++i ) {
                    cloned.messageTemplates[i] = this.messageTemplates[i].clone();
                }
            }
            
            return cloned;
        }
        
        public String getFormattedGroupTypeStr() {
            
            String returnString = "Enterprise Group";
            // A networkType other than 0 always gives "Remote Group", whatever the groupType.
            // Otherwise only PERSONAL, MEMBER and BROADCAST get their own text, and every other
            // type reads "Enterprise Group". For example, a MEMBER group named "team%bob" gives
            // "Member Group (owner: bob)".
            if (networkType == 0) {
                if (groupType == GroupType.PERSONAL) {
                    returnString = "Personal Group";
                } else if (groupType == GroupType.MEMBER) {
                    returnString = AppUtils.newStringBuilder("Member Group (owner: ").append(getOwner()).append(")").toString();
                } else if (groupType == GroupType.BROADCAST) {
                    returnString = "Broadcast Group";
                }
            } else {
                returnString = "Remote Group";
            }
            
            return returnString;
        }

        @Override
        public String getFullyQualifiedName() {
            // Returns the raw name, including any owner part that getName and getOwner split off.
            return name;
        }
        
        public String getName() {
            
            if (name != null) {
            
                // "%" is preferred over "@", so "ops%lead@x" gives "ops". A separator at position
                // 0 does not count, so "@x" is returned whole.
                int atLocation = name.indexOf(NAME_SEPARATORS[1]);
                if (atLocation < 0) {
                    atLocation = name.indexOf(NAME_SEPARATORS[0]);
                }
                
                if (atLocation > 0) {
                    return name.substring(0, atLocation);
                }
            }
            
            return name;
        }
        
        public String getOwner() {
            
            if (name != null) {
            
                int atLocation = name.indexOf(NAME_SEPARATORS[1]);
                if (atLocation < 0) {
                    atLocation = name.indexOf(NAME_SEPARATORS[0]);
                }
                
                if (atLocation > 0) {
                    // Returns everything after the separator, so "ops%lead@x" gives "lead@x". A
                    // null name or a name without a separator gives "".
                    return name.substring(atLocation+1);
                }
            }
            
            return "";
        }
        
        
        @Override
        public int getPresence () {
            return presence;
        }
    }
    
    public static final class CleanupCallCondition {
        public static final int WITHOUT_INITIATOR = 0;
        public static final int WITH_ONE_OR_LESS_MEMBERS = 1;
        public static final int WITH_ZERO_MEMBERS = 2;
    
        
        /**
         * Codes outside 0 to 2 give "UNKNOWN".
         */
        public static String getName(int i) {
            switch (i) {
                case WITHOUT_INITIATOR:              { return "WITHOUT_INITIATOR";    }
                case WITH_ONE_OR_LESS_MEMBERS:       { return "WITH_ONE_OR_LESS_MEMBERS";   }
                case WITH_ZERO_MEMBERS:              { return "WITH_ZERO_MEMBERS";   }
            }
            
            return "UNKNOWN";
        }
        
        public static int parseString( String value) {
            // Unrecognised names give -1. The value must not be null, because a switch on a null
            // String throws NullPointerException.
            switch (value) {
                case "WITHOUT_INITIATOR":              { return CleanupCallCondition.WITHOUT_INITIATOR;    }
                case "WITH_ONE_OR_LESS_MEMBERS":       { return CleanupCallCondition.WITH_ONE_OR_LESS_MEMBERS;   }
                case "WITH_ZERO_MEMBERS":              { return CleanupCallCondition.WITH_ZERO_MEMBERS;   }
            }
            
            return -1;
        }
    }
    
    public static final class InitiateType {
        public static final int OWNER = 0;
        public static final int MEMBER = 1;
        public static final int ANYONE = 2;
        public static final int BROADCAST= 3;
        
        /**
         * Codes outside 0 to 3 give "UNKNOWN".
         */
        public static String getName(int i) {
            switch (i) {
                case InitiateType.OWNER:              { return "OWNER";    }
                case InitiateType.MEMBER:             { return "MEMBER";   }
                case InitiateType.ANYONE:             { return "ANYONE";   }
                case InitiateType.BROADCAST:          { return "BROADCAST";   }
            }
            
            return "UNKNOWN";
        }
        
        /**
         * Unrecognised names give -1, and the value must not be null for the String switch.
         */
        public static int parseString( String value) {
            switch (value) {
                case "OWNER":                        { return InitiateType.OWNER;    }
                case "MEMBER":                       { return InitiateType.MEMBER;    }
                case "ANYONE":                       { return InitiateType.ANYONE;    }
                case "BROADCAST":                    { return InitiateType.BROADCAST;    }
            }
            
            return -1;
        }
    }
    
    /**
     * ENTERPRISE and PERSONAL are the types that updateGroupTypes converts into DISPATCH,
     * BROADCAST, SURVEILLANCE or CONTACT_ON_CHANNEL_LIST.
     */
    public static final class GroupType {
        public static final int PERSONAL = 0;
        public static final int MEMBER = 1;
        public static final int ENTERPRISE = 2;
        public static final int BROADCAST = 3;
        public static final int DISPATCH = 4;
        public static final int SURVEILLANCE = 5;
        public static final int CONTACT_ON_CHANNEL_LIST = 6;
        
        /**
         * Codes outside 0 to 6 give "UNKNOWN".
         */
        public static String getName(int i) {
            switch (i) {
                case GroupType.PERSONAL:              { return "PERSONAL";    }
                case GroupType.MEMBER:                { return "MEMBER";    }
                case GroupType.ENTERPRISE:            { return "ENTERPRISE";    }
                case GroupType.BROADCAST:             { return "BROADCAST";    }
                case GroupType.DISPATCH:             { return "DISPATCH";    }
                case GroupType.SURVEILLANCE:         { return "SURVEILLANCE";    }
                case GroupType.CONTACT_ON_CHANNEL_LIST:         { return "CONTACT_ON_CHANNEL_LIST";    }
            }
            
            return "UNKNOWN";
        }
        
        /**
         * Unrecognised names give -1, and the value must not be null for the String switch.
         */
        public static int parseString( String value) {
            switch (value) {
                case "PERSONAL":              { return GroupType.PERSONAL;    }
                case "MEMBER":                { return GroupType.MEMBER;    }
                case "ENTERPRISE":            { return GroupType.ENTERPRISE;    }
                case "BROADCAST":             { return GroupType.BROADCAST;    }
                case "DISPATCH":             { return GroupType.DISPATCH;    }
                case "SURVEILLANCE":         { return GroupType.SURVEILLANCE;    }
                case "CONTACT_ON_CHANNEL_LIST":         { return GroupType.CONTACT_ON_CHANNEL_LIST;    }
            }
            
            return -1;
        }
    }
    
    /*******************************************************************************
     *                                                                             *
     * Iterator                                                                    *
     *                                                                             *
     ******************************************************************************/


    /**
     * ListIterator
     * 
     */
    public static final class GroupListIterator extends List.ListIterator {
        
        public GroupListIterator(List.Entry[] srcEntries) {
            super(srcEntries);
        }

        /**
         * Overriden to return specific classes.
         * 
         * @return next entry for this list
         */
        @Override
        public GroupList.Entry next() {
            // Casts each element of the wrapped array to GroupList.Entry.
            return (GroupList.Entry) super.next();
        }
    }
}
