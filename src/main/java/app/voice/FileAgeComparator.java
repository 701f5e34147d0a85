/*
 * Orders files by last-modified time, oldest first; a null left file sorts first, otherwise a null
 * right file sorts last.
 */
package app.voice;

import java.io.File;
import java.util.Comparator;

public final class FileAgeComparator implements Comparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        File lhs = (File) obj;
        File rhs = (File) obj2;
        return lhs == null ? -1 : rhs == null ? 1 : Long.valueOf(lhs.lastModified()).compareTo(Long.valueOf(rhs.lastModified()));
    }
}
