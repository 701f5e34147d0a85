package app.recents;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.service.CoreServiceManager;

import app.core3.RecentsDatabase;
import app.thread.CallHistoryStore;

/**
 * The recents of one user: their encrypted recents database opened with the recents key. A key
 * that was just created cannot open an older file, so that file is dropped.
 */
public final class RecentsManager extends CallHistoryStore {

    public RecentsManager(CoreServiceManager service, String username, String password, boolean createdDbKey, PlatformTunables tunables) {
        super(new RecentsDatabase(service.context, username, password, createdDbKey, tunables));
    }
}
