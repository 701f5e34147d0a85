package com.milalia.eptt.android.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.duty.DutyStateController;
import app.injection.AppComponent;
import app.util.CommonUtils;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.List;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * B.11: the app graph's DefaultCalleeUseCase sets the bound core's default callee, then removes it.
 * (Built from the program's AppComponent rather than through PttActivity: with a registered core
 * the activity's tabs fail, the view model factory has no TabViewModel.)
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultCalleeTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void setAndRemoveTheDefaultCallee() throws Exception {
        rc = new RunningCore();
        DefaultCalleeUseCase callee = new AppComponent(new CommonUtils(), new CommonUtils(),
                new DutyStateController(), (PttApp) RuntimeEnvironment.getApplication()).defaultCalleeProvider.get();
        RunningCore.await(() -> rc.core.groups != null && rc.core.groups.getEntryByGid(rc.group) != null);
        GroupList.Entry group = rc.core.groups.getEntryByGid(rc.group);
        ArrayList<List.Entry> told = new ArrayList<>();
        callee.getListeners().add(told::add);

        callee.setDefaultCallee(group);
        assertSame(group, rc.core.getDefaultCallee());
        assertSame(group, callee.getDefaultCallee());
        callee.setDefaultCallee(group);
        callee.setDefaultCallee(null);
        assertNull(rc.core.getDefaultCallee());
        assertEquals(java.util.Arrays.asList(group, null), told);
    }
}
