package com.milalia.eptt.android.domain.audiopath;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.isShown;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.readable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPort;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.launcher.LauncherActivity;
import app.viewmodel.AudioPathViewModel;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.adapter.AudioPathListAdapter;
import com.milalia.eptt.android.eschatwidget.AudioPathWidgetFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.android.fragment.TextContrast;
import com.milalia.eptt.android.service.RunningCore;
import com.syscom.eptt.android.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The audio path widget's view model lists the device's outputs as the core's router sees
 * them; the order the user leaves in the active list becomes the router's preferred order, and a
 * volume key steps the route's volume. The header's audio path icon opens the audio path panel,
 * which lists the outputs in rows that read whole; a row dragged to the top becomes the router's first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPathOrderTest {
    private RunningCore run;

    @Before
    public void setUp() throws Exception {
        PttApp app = (PttApp) RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setOutputDevices(Arrays.asList(
                output(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, "Speaker"),
                output(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, "Headset")));
        run = new RunningCore();
    }

    /**
     * An output as the host reports it: Robolectric's builder sets only the type, so its port
     * gets the sink role and product name the host's port carries.
     */
    private static AudioDeviceInfo output(int type, String name) {
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(info, "mPort");
        ReflectionHelpers.setField(AudioPort.class, port, "mRole", AudioPort.ROLE_SINK);
        ReflectionHelpers.setField(AudioPort.class, port, "mName", name);
        return info;
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void activeOrderBecomesTheRoutersPreferredOrder() throws Exception {
        PttApp app = (PttApp) RuntimeEnvironment.getApplication();
        // the view model from the app's own graph, as the audio path widget gets it
        AudioPathWidgetFragment widget = new AudioPathWidgetFragment();
        app.androidInjector().inject(widget);
        AudioPathViewModel vm = widget.viewModelFactory.create(AudioPathViewModel.class);
        RunningCore.await(() -> vm.pathsState.getValue() != null && vm.pathsState.getValue().activePaths.size() == 2);
        CopyOnWriteArrayList<AudioPath> paths = new CopyOnWriteArrayList<>(vm.pathsState.getValue().activePaths);
        int last = paths.get(1).audioDevice.outputType;

        Collections.reverse(paths);
        vm.setActivePaths(paths);
        assertEquals(last, run.core.audioRouteManager.voiceAudio.preferredDevices.get(0).outputType);
        assertEquals(last, run.core.audioRouteManager.buildDeviceList().get(0).outputType);

        // a volume key (BaseActivity.onKeyDown) steps the route's stream up by one
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // the host's Bluetooth SCO stream (6: min 1, volume 7, max 15), left out by Robolectric
        Map<Integer, Object> streams = ReflectionHelpers.getField(shadowOf(audio), "streamStatus");
        streams.put(6, ReflectionHelpers.callConstructor(
                Class.forName("org.robolectric.shadows.ShadowAudioManager$AudioStream"),
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 7),
                ClassParameter.from(int.class, 15), ClassParameter.from(int.class, 0)));
        int stream = run.core.audioRouteManager.voiceAudio.getVolumeStreamType();
        assertEquals(6, stream);
        int before = audio.getStreamVolume(stream);
        run.core.audioRouteManager.adjustVolume(true);
        assertEquals(before + 1, audio.getStreamVolume(stream));
    }

    @Test
    public void headerIconOpensTheAudioPathPanel() throws Exception {
        ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
        TabFragment tabs = (TabFragment) container(controller.get());
        tabs.findHeaderView(R.id.audioPathIcon).performClick();
        await(() -> panel(controller.get()) != null && isShown(panel(controller.get()))
                && panel(controller.get()).viewAdapter.getItemCount() == 2
                && controller.get().getBinding().eschatWidget.getVisibility() == View.VISIBLE);
        // each path's row reads whole; a drag of the second row to the top makes it the router's first
        RecyclerView list = panel(controller.get()).binding.apwList;
        await(() -> list.getChildCount() == 2 && readable(label(list, 0)) && readable(label(list, 1)));
        assertTrue(TextContrast.of(label(list, 0)) >= 3.0 && TextContrast.of(label(list, 1)) >= 3.0);
        int second = panel(controller.get()).viewAdapter.getEntries().get(1).audioDevice.outputType;
        View row = list.getChildAt(1);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // the first move hands the touch to the drag, the second drags the row above the first
        list.dispatchTouchEvent(MotionEvent.obtain(0, 650, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_MOVE, x, y - row.getHeight() * 1.5f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 750, MotionEvent.ACTION_UP, x, y - row.getHeight() * 1.5f, 0));
        RunningCore.awaitClockRunning(() -> run.core.audioRouteManager.voiceAudio.preferredDevices.get(0).outputType == second);
        controller.pause().stop().destroy();
    }

    private static TextView label(RecyclerView list, int row) {
        return ((AudioPathListAdapter.AudioPathListViewHolder) list.getChildViewHolder(list.getChildAt(row))).getLayout().label;
    }

    private static AudioPathWidgetFragment panel(LauncherActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioPathWidgetFragment) return (AudioPathWidgetFragment) f;
        }
        return null;
    }
}
