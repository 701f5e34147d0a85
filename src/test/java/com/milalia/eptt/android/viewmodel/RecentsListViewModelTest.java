package com.milalia.eptt.android.viewmodel;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import app.callevent.RecentCallItem;
import app.duty.DutyStateController;
import app.injection.AppComponent;
import app.util.CommonUtils;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.CallHistEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * F.29: a call the call manager saves at its end goes into the recents database and, through
 * RecentListUseCaseImpl, into the recents screen's view model as the app's graph builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsListViewModelTest {
    private RunningCore run;

    @Before
    public void setUp() throws Exception {
        run = new RunningCore();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void aSavedCallShowsInTheRecentsList() throws Exception {
        CallHistEntry call = new CallHistEntry();
        call.callType = CallHistEntry.CallType.ADHOC;
        call.mobileOriginated = true;
        call.duration = 12;
        call.timestamp = 1700000000L;
        call.participants = new ArrayList<>();
        call.participants.add(new CallHistEntry.Participant(run.bob, "bob", "Bob", "B"));
        run.core.coreSession.callManager.new CallEventHandler().saveCallHistory(call);

        AppComponent graph = new AppComponent(new CommonUtils(), new CommonUtils(), new DutyStateController(),
                (PttApp) RuntimeEnvironment.getApplication());
        RecentsListViewModel vm = graph.viewModelFactoryProvider.get().create(RecentsListViewModel.class);
        vm.refreshRecents();
        RunningCore.await(() -> vm.getRecents().getValue() != null && !vm.getRecents().getValue().isEmpty());
        List<RecentCallItem> recents = vm.getRecents().getValue();
        assertEquals(1, recents.size());
        assertEquals(call.timestamp, recents.get(0).entry.timestamp);
        assertEquals(12, recents.get(0).entry.duration);
    }
}
