package com.milalia.eptt.android.service;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertEquals;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.syscom.eptt.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The drawer's DND and duty switches go through CoreFacade to ServiceStateManager, and the
 * core reports them (IE 41) to the server, which then sees the user's new presence; another
 * member's registration shows in the user's contact and group presence.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceSwitchesTest {
    @Test
    public void dndAndDutySwitchesReachTheServer() throws Exception {
        try (RunningCore run = new RunningCore()) {
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            TabFragment tabs = (TabFragment) container(controller.get());
            // bob registering shows in alice's contact and group entries (IE 27, IE 35)
            run.startClient("CODEB2");
            // alice's lists may still be on their way (the core holds none until they arrive)
            RunningCore.await(() -> run.core.coreSession.groupList != null && run.core.coreSession.contactList != null
                    && ((GroupList.Entry) run.core.coreSession.groupList.entries[0]).presence == 2
                    && ((ContactList.Entry) run.core.coreSession.contactList.entries[0]).presence != 0);
            // The DND switch reads "available" while checked.
            tabs.findSwitch(R.id.setDnd).setChecked(false);
            tabs.findSwitch(R.id.setDutyMode).setChecked(true);
            RunningCore.await(() -> (Boolean) run.serverUserField(run.alice, "dnd")
                    && (Boolean) run.serverUserField(run.alice, "dutyMode"));
            assertEquals(1, run.core.stateManager.serviceStates.dnd);

            tabs.findSwitch(R.id.setDnd).setChecked(true);
            RunningCore.await(() -> !(Boolean) run.serverUserField(run.alice, "dnd"));
            controller.pause().stop().destroy();
        }
    }
}
