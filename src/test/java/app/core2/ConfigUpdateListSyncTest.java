package app.core2;

import com.milalia.eptt.android.service.RunningCore;

import com.milalia.eptt.core.common.FeatureKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A configuration update the server pushes right after registration, while the first list sync
 * is still fetching: once the new configuration is applied, the group list still arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateListSyncTest {
    @Test
    public void listsArriveAfterAConfigUpdateDuringTheFirstSync() throws Exception {
        try (RunningCore rc = new RunningCore(r -> new Thread(() -> {
            while (!r.server.registeredUsers().contains(r.alice)) Thread.onSpinWait();
            r.server.setFeatureKey(r.alice, 23, true);
        }).start())) {
            RunningCore.await(() -> rc.core.getConfiguration().featureKeys[FeatureKey.FK_SHOW_CHANNELS]);
            RunningCore.await(() -> rc.core.groups != null);
        }
    }
}
