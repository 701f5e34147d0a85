package com.milalia.eptt.android.common.tunable.platforms;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps a key to every class added under it, each tagged with a version. Lookups can be exact, by
 * prefix, or by version.
 */
public class FuzzyHashMap extends HashMap<String, ArrayList<FuzzyHashMap.ClassVersion>> {


    public static final class ClassVersion {
        public Class targetClass;
        public long version;

        public ClassVersion(Class targetClass, long version) {
            this.targetClass = targetClass;
            this.version = version;
        }
    }

    /**
     * Duplicates are not rejected: adding under an existing key appends, and entries keep
     * insertion order. A new list starts at capacity 1.
     */
    public void add(String key, Class c, long version) {
        ArrayList<ClassVersion> signature = super.get(key);
        if (signature == null) {
            signature = new ArrayList<>(1);
            put(key, signature);
        }
        signature.add(new ClassVersion(c, version));
    }

    /**
     * This overloads HashMap.get(Object) and does not override it. A String argument returns the
     * first class added for the key, ignoring version, while an Object-typed argument still
     * returns the whole list. It returns null for an unknown key or an empty list.
     */
    public Class get(String key) {
        ArrayList<ClassVersion> allVersions = super.get(key);

        if (allVersions != null && allVersions.size() > 0) {
            return allVersions.get(0).targetClass;
        }
        // key not found
        return null;
    }

    /**
     * Does a fuzzy match against the provided key: finds the map keys that the
     * provided key starts with.
     *
     * The longest (best) match is returned.  A minimum string length is required
     * to ensure a very short string does not match without being very close.
     *
     * @param key complete String value we are trying to find matching classes for
     * @param minLength minimum acceptable length to return as a match
     * @return the Class having the longest match against key
     */
    public Class getFuzzy(final String key, final int minLength) {

        Class bestMatch = null;
        int longest = -1;

        // HashMap iteration order is unspecified, and only a strictly longer key replaces the
        // current best, so between equal-length matches the winner depends on that order. Example:
        // keys "ab" and "ab.31", key "ab.31.x", minLength 2 gives "ab.31", length 5. The result is
        // null if nothing matches.
        for (String k : keySet()) {
            if (k.length() < minLength) // quick break out if key is too short
                continue;

            if (key.startsWith(k)) {    // see if key matches the start of FuzzyHashMap key
                // This goes through the String overload, so a key with several versions yields its
                // first-added class.
                Class possibleMatch = get(k);
                if (bestMatch != null && k.length() <= longest) {
                    Log.i("PTF", "Keeping current best match of " + bestMatch + " over " + possibleMatch);
                }
                else {
                    Log.i("PTF", "Set best match of " + possibleMatch + " over " + bestMatch);
                    bestMatch = possibleMatch;
                    longest = k.length();
                }
            }
        }
        return bestMatch;
    }


    /**
     * Get the <em>Class</em> associated with a specific version.
     *
     * @param key the Build 'signature'
     * @param version the version of the build
     * @return Class for this version, or the closest earlier version
     */
    public Class getWithVersion(String key, long version) {

        /* first, the "easy" case where no version was specified, return the first added value */
        if (version < 0)
            return get(key);

        /* all versions for the Build.signature */
        ArrayList<ClassVersion> allVersions = super.get(key);

        /* the most appropriate version to return */
        ClassVersion found = null;

        /* extract the highest version not above version */
        if (allVersions != null) {
            found = null;
            for (ClassVersion cv: allVersions) {
                // Picks the highest version not above the request, and equal versions keep the
                // earlier-added entry. Example: versions 0, 5 and 10 with request 7 give 5. A
                // request below every version gives null.
                if (version >= cv.version && (found == null || cv.version > found.version))
                    found = cv;
            }
        }

        /* return the Class, or null if no possible version of the Build was found */
        return (found != null) ? found.targetClass : null;

    }
}
