package com.milalia.eptt.android.service;

import android.content.Intent;

import app.audio3.CallInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: another app starts a group call through the service's intent API (START_CALL with
 * TO_GROUP): ESChatService.onStartCommand hands it to DispatchTask on the core's queue, and the call
 * to the group starts.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = RunningCore.PackageManagerShadow.class)
public class ExternalIntentTest {
    private RunningCore run;

    @After
    public void tearDown() {
        if (run != null) run.close();
    }

    @Test
    public void startCallIntentCallsTheGroup() throws Exception {
        run = new RunningCore();
        RunningCore.await(() -> run.core.groups != null && run.core.groups.getEntryByGid(run.group) != null);
        run.core.service.onStartCommand(new Intent("com.milalia.eptt.android.START_CALL")
                .putExtra("com.milalia.eptt.android.TO_GROUP", run.group), 0, 1);
        RunningCore.await(() -> {
            CallInfo[] calls = run.core.callManager.getActiveCalls();
            return calls != null && calls.length == 1 && calls[0].getGroupId() == run.group;
        });
    }
}
