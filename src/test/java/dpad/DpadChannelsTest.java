package dpad;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.dpad.DpadPttActivity;
import com.milalia.eptt.android.dpad.channels.DpadChannelsFragment;
import com.milalia.eptt.android.dpad.playback.DpadPlayBackFragment;
import com.milalia.eptt.android.dpad.recent.DpadRecentFragment;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.android.fragment.TextContrast;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.android.navigation.ESChatScreen;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.jcommon.recording.RecordedCallPlayerInterface;
import com.syscom.eptt.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * On the D-pad UI: on an account that shows channels (FK_SHOW_CHANNELS, FK_SHOW_GROUPS
 * off) the right key reaches the channels screen listing "dispatch"; at 240dp the down key focuses
 * the row of "northyard", whose name and state ("Standby") read whole, the state on the focus
 * colour; a click selects dispatch for TX; when bob calls it and talks, the row's context menu
 * item "in call" opens the in-call screen; once the call is over (recorded: alice's account has
 * call recording), the recents screen's context menu item "playback" opens the playback screen,
 * which lists the call's talk burst.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class, qualifiers = "w240dp-h320dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DpadChannelsTest {
    private RunningCore running;
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (running != null) {
            running.close();
        }
    }

    @Test
    public void channelsInCallAndPlaybackScreensOfACallOnTheChannel() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        DpadStartTest.chooseDpadUi(application);
        // alice's calls are recorded (feature int 6)
        running = new RunningCore(r -> {
            r.server.setFeatureKey(r.alice, 12, false);
            r.server.setFeatureKeyInt(r.alice, 6, 24);
            r.server.addGroup("northyard", r.alice, r.bob);
        });
        RunningCore.await(() -> running.core.groups != null);
        running.server.setFeatureKey(running.alice, 23, true);
        RunningCore.await(() -> running.core.getConfiguration().featureKeys[FeatureKey.FK_SHOW_CHANNELS]);
        controller = DpadStartTest.launch(application);
        DpadPttActivity activity = (DpadPttActivity) controller.get();
        // the right key moves only from a tab screen (the start screen comes before the default one)
        RunningCore.await(() -> activity.navigation.getCurrentScreen() != null && activity.navigation.getCurrentScreen().getOrder() != null);
        for (int i = 0; i < 4 && activity.navigation.getCurrentScreen() != ESChatScreen.ChannelList; i++) {
            DpadStartTest.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
            ShadowLooper.idleMainLooper();
        }
        DpadChannelsFragment channels = (DpadChannelsFragment) DpadScreensTest.shown(activity, ESChatScreen.ChannelList);
        RecyclerView list = channels.getBinding().channelList;
        RunningCore.await(() -> row(channels, list) != null);
        // at 240dp the row that the down key focuses shows "northyard" and its state whole, the
        // state reading on the focused row
        RunningCore.await(() -> row(channels, list, "northyard") != null);
        for (int i = 0; i < 4 && !row(channels, list, "northyard").hasFocus(); i++) {
            DpadPttKeyTest.down(activity);
        }
        android.view.View northyard = row(channels, list, "northyard");
        TextView name = northyard.findViewById(R.id.tv_group_name), state = northyard.findViewById(R.id.tv_presence_label);
        assertTrue(northyard.hasFocus() && TabScreensOpenTest.readable(name) && "Standby".contentEquals(state.getText()) && TabScreensOpenTest.readable(state));
        assertTrue(TextContrast.of(state) >= 3.0);
        row(channels, list).performClick();

        // bob calls the channel from his own device and talks
        org.robolectric.Shadows.shadowOf(application).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        CoreServiceManager bob = running.startClient("CODEB2");
        RunningCore.await(() -> bob.coreSession.listCache.groups != null && bob.coreSession.listCache.groups.getEntryByGid(running.group) != null);
        bob.callManager.requestGroupCall(0, bob.coreSession.listCache.groups.getEntryByGid(running.group));
        RunningCore.await(() -> callOn("dispatch") && bob.callManager.hasActiveCalls() && bob.callManager.getActiveCalls()[0].getCallState() == 3);
        bob.updatePttState(true);
        RunningCore.awaitClockRunning(() -> bob.coreSession.callManager.actives.get(0).callData.floorHeld);
        // he talks until alice has recorded a burst long enough to be played back
        RunningCore.await(() -> RunningCore.recorded(running.core) >= RecordedCallPlayerInterface.MIN_BURST_LEN);
        bob.updatePttState(false);

        // the row's context menu (long press) during the call: its "in call" item
        RunningCore.await(() -> row(channels, list) != null && channels.getViewAdapter().getChannelAt(list.getChildAdapterPosition(row(channels, list))).isCallActive());
        contextMenuItem(row(channels, list), R.id.nav_to_in_call);
        DpadScreensTest.shown(activity, ESChatScreen.CallDetail);

        // once the call is over, its recording plays from the recents screen's context menu
        running.core.callManager.getActiveCalls()[0].setMode(2);
        RunningCore.await(() -> !running.core.callManager.hasActiveCalls());
        ShadowLooper.idleMainLooper();
        if (activity.navigation.getCurrentScreen() == ESChatScreen.CallDetail) {
            DpadStartTest.press(activity, KeyEvent.KEYCODE_BACK);
        }
        for (int i = 0; i < 4 && activity.navigation.getCurrentScreen() != ESChatScreen.RecentList; i++) {
            DpadStartTest.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
            ShadowLooper.idleMainLooper();
        }
        DpadRecentFragment recents = (DpadRecentFragment) DpadScreensTest.shown(activity, ESChatScreen.RecentList);
        RecyclerView calls = recents.getBinding().rvRecentList;
        // the playback item shows once the call's recording is stored (its burst closed at the call's end)
        RunningCore.await(() -> recents.getViewAdapter().entries.size() == 1 && calls.getChildCount() == 1
                && running.core.playbackManager.hasRecordedTalkBursts(recents.getViewAdapter().entries.get(0).entry));
        contextMenuItem(calls.getChildAt(0), R.id.playback);
        // the playback screen lists the call's talk burst
        DpadPlayBackFragment playback = (DpadPlayBackFragment) DpadScreensTest.shown(activity, ESChatScreen.Playback);
        RunningCore.await(() -> playback.binding.contactsList.getChildCount() == 1);
    }

    /** Long-presses the row and picks the item of its context menu. */
    public static void contextMenuItem(android.view.View row, int id) {
        row.performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((android.view.MenuItem) items.getItemAtPosition(i)).getItemId() == id) {
                items.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    private boolean callOn(String group) {
        app.audio3.CallInfo[] calls = running.core.callManager.getActiveCalls();
        return calls != null && calls.length > 0 && calls[0].getGroupEntry() != null && group.equals(calls[0].getGroupEntry().name);
    }

    /** The list row of the channel "dispatch", once bound. */
    private static android.view.View row(DpadChannelsFragment channels, RecyclerView list) {
        return row(channels, list, "dispatch");
    }

    /** The list row of the named channel, once bound. */
    private static android.view.View row(DpadChannelsFragment channels, RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ESChatChannel c = channels.getViewAdapter().getChannelAt(list.getChildAdapterPosition(list.getChildAt(i)));
            if (c != null && name.equals(c.entry.name)) return list.getChildAt(i);
        }
        return null;
    }
}
