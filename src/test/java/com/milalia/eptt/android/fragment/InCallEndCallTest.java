package com.milalia.eptt.android.fragment;

import app.audio3.CallInfo;
import app.duty.DutyStateController;
import app.injection.AppComponent;
import app.util.CommonUtils;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.android.viewmodel.InCallScreenViewModel;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The in-call screen's "end call" (InCallScreenFragment's menu item and end dialog call
 * InCallScreenViewModel.endCall(2)) ends a private call on both sides. The view model comes from
 * the app graph's view model factory, as the fragment gets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class InCallEndCallTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void endCallEndsThePrivateCallOnBothSides() throws Exception {
        rc = new RunningCore();
        CoreServiceManager bob = rc.startClient("CODEB2");

        rc.core.callManager.requestUserCall(rc.bob, "bob");
        RunningCore.await(() -> connected(rc.core) && connected(bob));
        AppComponent graph = new AppComponent(new CommonUtils(), new CommonUtils(), new DutyStateController(),
                (PttApp) RuntimeEnvironment.getApplication());
        InCallScreenViewModel inCall = graph.viewModelFactoryProvider.get().create(InCallScreenViewModel.class);
        inCall.setCall(rc.core.callManager.getActiveCalls()[0]);
        inCall.endCall(2);

        RunningCore.await(() -> callCount(rc.core) == 0 && callCount(bob) == 0);
    }

    private static boolean connected(CoreServiceManager core) {
        CallInfo[] calls = core.callManager.getActiveCalls();
        return calls != null && calls.length == 1 && calls[0].isConnected();
    }

    private static int callCount(CoreServiceManager core) {
        CallInfo[] calls = core.callManager.getActiveCalls();
        return calls == null ? 0 : calls.length;
    }
}
