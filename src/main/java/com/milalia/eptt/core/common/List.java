package com.milalia.eptt.core.common;

import app.core.DebugLog;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Base class for lists (contacts, etc)
 *
 */
public abstract class List {

    /**
     * Entry
     */
    public static abstract class Entry implements Serializable {

        /**
         * Version UID
         */
        private static final long serialVersionUID = -5172321584325483560L;

        /**
         * Lookup by id only considers ids greater than 0.
         */
        public int id;
        public int dId;

        /**
         * Return the human readable name of the entry
         */

        public abstract String getFullyQualifiedName();

        /**
         * Deep copy
         */

        @Override
        public abstract Entry clone();

        public abstract int getPresence();
    }

    /**
     * Iterator for {@link List}.
     */
    public static class ListIterator implements Iterator<Entry> {

        /**
         * The iterator walks the array it was given and skips empty (null) slots.
         */
        private Entry[] entryArray;
        private int index = 0;

        /**
         * Constructor used to create a new list iterator for the list
         */
        public ListIterator(Entry[] entries) {

            this.entryArray = entries;
        }

        /**
         * Determine if the next item exists in the list
         *
         * @return <code>true</code> if another items exists
         */
        public boolean hasNext() {

            // Scans ahead for a non-null slot without moving index.
            for(int i = this.index; i < this.entryArray.length; i ++) {
                if(this.entryArray[i] != null)
                    return(true);
            }

            return(false);
        }

        /**
         * Get the next item in the list
         *
         * @return the next item
         */
        public Entry next() {

            Entry entry = null;

            // Skips null slots. When no entries remain it returns null rather than throwing
            // NoSuchElementException.
            while(entry == null) {

                if(this.index >= this.entryArray.length)
                    break;

                entry = this.entryArray[this.index];

                this.index ++;
            }

            return(entry);
        }

        public void remove() {

            // Removal is not supported; the list is left unchanged.
            ; // do nothing
        }
    }

    /**
     * Codes for whether the list needs to be synchronised; getName maps any other value to
     * "UNKNOWN".
     */
    public static final class DirtyState {
        public static final int CLEAN     = 0;
        public static final int DIRTY     = 1;
        public static final int SYNC_FAIL = 2; 

        public static String getName(int state)
        {
            switch(state)
            {
            case CLEAN:
                return "CLEAN";
            case DIRTY:
                return "DIRTY";
            case SYNC_FAIL:
                return "SYNC_FAIL";
            default:
                return "UNKNOWN";
            }
        }
    }

    public static final class NetworkType {
        public static final int ESCHAT = 0;
        public static final int POC    = 1;
        public static final int AIS    = 2;
        public static final int ISSI   = 3;

        public static String getName( int type )
        {
            switch( type )
            {
            case ESCHAT: return "ESCHAT";
            case POC:    return "POC";
            case AIS:    return "AIS";
            case ISSI:   return "ISSI";
            default:     return "UNKNOWN";
            }
        }
        
        /**
         * Matching is case-sensitive. An unknown name returns -1, and a null value throws
         * NullPointerException from the string switch.
         */
        public static int parseString( String value )
        {
            switch( value )
            {
            case "ESCHAT": return ESCHAT;
            case "POC":     return POC;
            case "AIS":     return AIS;
            case "ISSI":    return ISSI;
            default:        return -1;
            }
        }
    }

    public int type;
    public int version;
    public String name;
    public Entry [] entries;
    public transient int dirtyState = DirtyState.DIRTY;

    /**
     * Constructor used to create a new list object
     *
     * @param size number of entries
     */
    public List(int size) {

        // A new list starts as DIRTY, of type ESCHAT, at version 0, with every slot empty.
        this.type = NetworkType.ESCHAT;
        this.version = 0;
        this.name = null;
        this.dirtyState = DirtyState.DIRTY;
        this.entries = new Entry[size];

        for (int i = 0; i < size; i ++) {
            this.entries[i] = null;
        }
    }


    /**
     * Create an iterator for the list
     *
     * @return a iterator for the object
     */
    public abstract ListIterator iterator();


    /**
     * Get the index of a entry given its ID
     *
     * @param id the ID of the entry
     *
     * @return the index of the entry
     */
    public synchronized int getIndexOfEntry(int id) {

        // Ids of 0 or below never match and return -1.
        if(id > 0) {
            for (int i = 0; i < this.entries.length; i ++) {

                if(this.entries[i] != null) {
                    if(this.entries[i].id == id)
                        return(i);
                }
            }
        }

        return( -1 ); // not found
    }


    /**
     * Get the index of a entry given its name
     *
     * @param name the name to find
     *
     * @return the index of the entry
     */
    public synchronized int getIndexOfEntryByName(String name) {

        if(name != null) {

            for (int i = 0; i < this.entries.length; i ++) {

                if(this.entries[i] != null) {

                    // Names are matched through getFullyQualifiedName, using an exact,
                    // case-sensitive comparison.
                    String entryName = getFullyQualifiedName(this.entries[i]);

                    if(name.equals(entryName))
                        return(i);
                }
            }
        }

        return( -1 ); // not found
    }


    /**
     * Get a list entry by index
     *
     * @param index the index to get the entry for
     *
     * @return the entry or <code>NULL</code> on error
     */
    public synchronized Entry getEntry(int index) {

        // An out-of-range index returns null, the same result as an empty slot.
        if((index < 0) || (index >= this.entries.length)) {
            return(null);
        }

        return(this.entries[index]);
    }


    /**
     * Get a list entry by name
     *
     * @param name The name to find
     *
     * @return  the entry
     */
    public synchronized Entry getEntry(String name) {

        // These locks are reentrant, so calling the other synchronized lookups from here does not
        // block.
        int index = getIndexOfEntryByName(name);

        if(index >= 0)
            return(getEntry(index));

        return(null);
    }


    /**
     * Get a list entry by ID
     *
     * @param id The id to find
     *
     * @return  the entry
     */
    public synchronized Entry getEntryById(int id) {

        int index = getIndexOfEntry(id);

        if(index >= 0)
            return(getEntry(index));

        return(null);
    }


    /**
     * Return the name of the specified entry
     *
     * @param entry The entry to find the name for
     *
     * @return The name of the entry
     */
    public String getFullyQualifiedName(Entry entry) {
        // A null entry is logged and yields null.
        if(entry != null)
            return(entry.getFullyQualifiedName());

        DebugLog.debug0(2, "LIST: getFullyQualifiedName: null");
        return(null);
    }


    /**
     * Get the number of entries in use
     *
     * @return number of entries
     */
    public synchronized int getEntryCount() {

        int count = 0;
        for(Entry e : this.entries) {
            if(e != null) ++count;
        }

        return count;
    }


    /**
     * Copy from an old list to the new one
     *
     * @param list the object to clone from
     */
    public void copyFrom(List list) {

        // Entries are cloned into the same slot positions, so indexes from the source list stay
        // valid here; name is shared, not copied.
        this.type = list.type;
        this.version = list.version;
        this.name = list.name;
        this.dirtyState = list.dirtyState;
        this.entries = new Entry[list.entries.length];

        for (int i = 0; i < list.entries.length; i ++) {

            if(list.entries[i] != null)
               this.entries[i] = list.entries[i].clone();
            else
               this.entries[i] = null;
        }
    }

    /**
     * Deep clone
     */

    @Override
    public abstract List clone();
}
