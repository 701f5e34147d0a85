package com.milalia.eptt.android.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.fragment.ContactListFragment;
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
        // the use case from the app's own graph, as the contact list gets it
        ContactListFragment list = new ContactListFragment();
        ((PttApp) RuntimeEnvironment.getApplication()).androidInjector().inject(list);
        DefaultCalleeUseCase callee = list.defaultCalleeUsc;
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
