/*
 * Shared FilenameFilter that accepts any name starting with members- (case-sensitive) and ignores
 * the directory; callers use INSTANCE instead of creating new filters.
 */
package app.audio3;

import java.io.File;
import java.io.FilenameFilter;

public final class MembersFileFilter implements FilenameFilter {
    public static final MembersFileFilter INSTANCE;

    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith("members-");
    }

    static {
        MembersFileFilter filter = new MembersFileFilter();
        INSTANCE = filter;
    }
}
