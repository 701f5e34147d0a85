package com.milalia.eptt.android.viewmodel;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.open;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.duty.DutyStateController;
import app.launcher.LauncherActivity;
import app.injection.AppComponent;
import app.util.CommonUtils;

import call.originate.ContactSelectionCallTest;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.fragment.ContactListFragment;
import com.milalia.eptt.android.fragment.ImagePickerFragment;
import com.milalia.eptt.android.fragment.MessageComposeFragment;
import com.milalia.eptt.android.fragment.MessagingScreensTest;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.ContactList;
import com.syscom.eptt.android.R;

import dpad.DpadChannelsTest;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/**
 * Images picked for a message (gallery or camera hand their URIs to the compose screen) are
 * encoded by SendImageHelperImpl and sent by MessageComposeViewModel: the server receives one
 * image per picked picture, the first one with the text.
 */
@RunWith(RobolectricTestRunner.class)
public class SendImagesTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void everyPickedImageReachesTheServer() throws Exception {
        rc = new RunningCore();
        // the contacts are listed and the first message-list sync is done (an empty list resets the store)
        RunningCore.await(() -> rc.core.messageManager != null && rc.core.messageManager.firstRx
                && rc.core.coreSession.listCache.contacts != null && rc.core.coreSession.listCache.contacts.getEntry("bob") != null);
        PttApp app = (PttApp) RuntimeEnvironment.getApplication();
        AppComponent graph = new AppComponent(new CommonUtils(), new CommonUtils(), new DutyStateController(), app);
        MessageComposeViewModel compose = graph.viewModelFactoryProvider.get().create(MessageComposeViewModel.class);

        ContactList.Entry bob = rc.core.coreSession.listCache.contacts.getEntry("bob");
        compose.initAdhocMessageThread(new ArrayList<>(Arrays.asList(bob)));
        ArrayList<Uri> picked = new ArrayList<>();
        for (int side = 40; side <= 60; side += 10) {
            picked.add(picture(app, side));
        }
        compose.processMessageEvent("look", picked);

        RunningCore.await(() -> imagesSentBy(rc.alice) == 3);
    }

    /**
     * The compose screen's attach button opens the picker; its gallery tile asks the gallery app,
     * whose picked image is attached and sent with no text.
     */
    @Test
    public void aGalleryImageIsAttachedAndSentWithoutText() throws Exception {
        rc = new RunningCore();
        // the first message-list sync is done (an empty list resets the store, the new conversation with it)
        RunningCore.await(() -> rc.core.messageManager != null && rc.core.messageManager.firstRx);
        PttApp app = (PttApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
        TabFragment tabs = (TabFragment) container(controller.get());
        ContactListFragment contacts = open(tabs, ContactListFragment.class);
        RecyclerView list = contacts.binding.itemList;
        await(() -> list.findViewHolderForAdapterPosition(ContactSelectionCallTest.row(contacts, "bob")) != null);
        DpadChannelsTest.contextMenuItem(list.findViewHolderForAdapterPosition(ContactSelectionCallTest.row(contacts, "bob")).itemView, R.id.send_message);
        FragmentManager fm = controller.get().getSupportFragmentManager();
        await(() -> MessagingScreensTest.shown(fm, MessageComposeFragment.class) != null);
        MessageComposeFragment compose = MessagingScreensTest.shown(fm, MessageComposeFragment.class);

        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new ImagePickerFragment.GetImageContract().createIntent(app, "image/*"), gallery);
        compose.composeBinding.attachButton.performClick();
        await(() -> compose.getChildFragmentManager().findFragmentByTag("IPF") != null
                && compose.getChildFragmentManager().findFragmentByTag("IPF").getView() != null);
        RecyclerView grid = compose.getChildFragmentManager().findFragmentByTag("IPF").getView().findViewById(R.id.rvImagePicker);
        await(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(app, 50)));
        await(() -> compose.imagesAdapter.images.size() == 1);
        compose.composeBinding.sendButton.performClick();
        RunningCore.await(() -> imagesSentBy(rc.alice) == 1);
        controller.pause().stop().destroy();
    }

    /** A JPEG file of side x side pixels, as the camera or gallery leaves one. */
    private static Uri picture(PttApp app, int side) throws Exception {
        File f = new File(app.getCacheDir(), "pic" + side + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    /** JPEG contents of the messages the server stored from this user (its directory is package-private). */
    private int imagesSentBy(int uid) {
        try {
            return jpegsFrom(uid);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private int jpegsFrom(int uid) throws ReflectiveOperationException {
        Field dirField = rc.server.getClass().getDeclaredField("directory");
        dirField.setAccessible(true);
        Object directory = dirField.get(rc.server);
        Field messagesField = directory.getClass().getDeclaredField("messages");
        messagesField.setAccessible(true);
        int count = 0;
        synchronized (directory) {
            for (Object m : ((Map<?, ?>) messagesField.get(directory)).values()) {
                if ((int) field(m, "fromUid") == uid) {
                    for (String type : (String[]) field(m, "types")) {
                        if ("image/jpeg".equals(type)) count++;
                    }
                }
            }
        }
        return count;
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
