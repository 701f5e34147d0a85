package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.adapter.ChannelListAdapter;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.GroupList;
import com.syscom.eptt.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The channels tab: on an account whose administrator shows channels (FK_SHOW_CHANNELS) in
 * place of groups (12), the tab layout offers the channels tab; selecting it shows the channel
 * list with the server's groups "dispatch" and "ops" in the order the user saved (sort).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTabTest {
    @Test
    public void channelsTabShowsTheServersChannels() throws Exception {
        int[] ops = new int[1];
        try (RunningCore rc = new RunningCore(r -> { r.server.setFeatureKey(r.alice, 12, false); ops[0] = r.server.addGroup("ops", r.alice, r.bob); })) {
            // (later than the first list sync, which a configuration update would cut short)
            RunningCore.await(() -> rc.core.groups != null);
            // the user's saved order (dragged rows): the two channels against their number order
            GroupList.Entry d = (GroupList.Entry) rc.core.groups.getEntryById(rc.group), o = (GroupList.Entry) rc.core.groups.getEntryById(ops[0]);
            String saved = d.channelNumber < o.channelNumber ? "{\"" + ops[0] + "\":\"0\",\"" + rc.group + "\":\"1\"}" : "{\"" + rc.group + "\":\"0\",\"" + ops[0] + "\":\"1\"}";
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("user-sort-" + rc.core.getUsername(), saved).commit();
            rc.server.setFeatureKey(rc.alice, 23, true);
            await(() -> rc.core.getConfiguration().featureKeys[FeatureKey.FK_SHOW_CHANNELS]);
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            TabFragment tabs = (TabFragment) container(controller.get());
            ChannelListFragment shown = TabScreensOpenTest.open(tabs, ChannelListFragment.class);
            // the server's channels, in the saved order
            String first = d.channelNumber < o.channelNumber ? "ops" : "dispatch";
            await(() -> {
                RecyclerView list = shown.getView() == null ? null : shown.getView().findViewById(R.id.rv_channel_list);
                if (list == null || !(list.getAdapter() instanceof ChannelListAdapter)) return false;
                StringBuilder names = new StringBuilder();
                for (ESChatChannel c : ((ChannelListAdapter) list.getAdapter()).getEntries()) names.append(c.entry.name).append(' ');
                return names.toString().contains(first + " " + (first.equals("ops") ? "dispatch" : "ops") + " ");
            });
            controller.pause().stop().destroy();
        }
    }
}
