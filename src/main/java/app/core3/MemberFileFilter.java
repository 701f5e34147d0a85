package app.core3;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter to detect "members" files in the application dir, for removing.
 */

public final class MemberFileFilter implements FilenameFilter {
    public final String prefix;

    public MemberFileFilter() {
        prefix = "members-";
    }

    /**
     * Matches by case-sensitive name prefix only; the directory argument is ignored.
     */
    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith(prefix);
    }
}
