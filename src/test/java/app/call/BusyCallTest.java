package app.call;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import app.audio3.CallInfo;
import app.audio3.CallObserver;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Calls meeting a busy side: a PTT press while another member holds the floor is denied
 * by the server and the call's observers are told; an incoming call finding every call slot busy
 * is rejected (cancelled back to the server), and the call in progress goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class BusyCallTest {
    private RunningCore rc;

    @Before
    public void setUp() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    private static CallInfo call(CoreServiceManager c) {
        CallInfo[] calls = c.callManager.getActiveCalls();
        return calls == null || calls.length == 0 ? null : calls[0];
    }

    @Test
    public void floorRequestWhileAnotherTalksIsDenied() throws Exception {
        rc = new RunningCore();
        CoreServiceManager a = rc.core;
        RunningCore.await(() -> a.coreSession.listCache.groups != null && a.coreSession.listCache.groups.getEntryByGid(rc.group) != null);
        CoreServiceManager bob = rc.startClient("CODEB2");
        a.callManager.requestGroupCall(0, a.coreSession.listCache.groups.getEntryByGid(rc.group));
        RunningCore.await(() -> call(a) != null && call(a).getCallState() == 3);
        a.updatePttState(true);
        RunningCore.awaitClockRunning(() -> a.coreSession.callManager.actives.get(0).callData.floorHeld);
        RunningCore.await(() -> call(bob) != null && call(bob).getCallState() == 3);

        AtomicBoolean denied = new AtomicBoolean();
        call(bob).pendingCall.listeners.add(new CallObserver() {
            @Override
            public void onUnheld() {
                denied.set(true);
            }
        });
        bob.updatePttState(true);
        RunningCore.awaitClockRunning(denied::get);
        assertEquals(false, bob.coreSession.callManager.actives.get(0).callData.floorHeld);
    }

    @Test
    public void incomingCallIsRejectedWhenEveryCallSlotIsBusy() throws Exception {
        int[] ops = new int[1];
        int[] own = new int[3];
        rc = new RunningCore(r -> {
            ops[0] = r.server.addGroup("ops", r.alice, r.bob);
            for (int i = 0; i < own.length; i++) own[i] = r.server.addGroup("own" + i, r.alice);
        });
        CoreServiceManager a = rc.core;
        int slots = a.platformInfo.maxCalls;
        assertEquals(1 + own.length, slots);
        RunningCore.await(() -> a.coreSession.listCache.groups != null && a.coreSession.listCache.groups.getEntryByGid(own[own.length - 1]) != null);
        // alice's call slots are all taken: her call to dispatch (bob is not online yet) and one
        // to each of her own groups
        int[] gids = {rc.group, own[0], own[1], own[2]};
        for (int i = 0; i < gids.length; i++) {
            int n = i + 1;
            a.callManager.requestGroupCall(0, a.coreSession.listCache.groups.getEntryByGid(gids[i]));
            RunningCore.await(() -> {
                CallInfo[] calls = a.callManager.getActiveCalls();
                return calls != null && calls.length == n && java.util.Arrays.stream(calls).allMatch(c -> c.getCallState() == 3);
            });
        }
        CoreServiceManager bob = rc.startClient("CODEB2");
        RunningCore.await(() -> bob.coreSession.listCache.groups != null && bob.coreSession.listCache.groups.getEntryByGid(ops[0]) != null);

        bob.callManager.requestGroupCall(0, bob.coreSession.listCache.groups.getEntryByGid(ops[0]));
        // alice's client cancels the invite (and notes it as missed); the server takes her out of
        // the ops call, which ends it (bob's side may be connected only for a moment)
        RunningCore.await(() -> a.coreSession.callManager.lastMissedCallId != -1);
        RunningCore.await(() -> Integer.valueOf(slots).equals(rc.serverUserField(rc.alice, "activeCalls")));
        assertEquals(slots, a.callManager.getActiveCalls().length);
        assertEquals(rc.group, call(a).getGroupId());
    }
}
