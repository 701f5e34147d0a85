/*
 * Checks that picked images reach the server run by RunningCore. A view model sends three
 * pictures; a gallery pick made through the compose screen's picker is sent; the picker grid keeps
 * its ticks across scrolling. Pictures are JPEG files written to the cache directory by picture.
 * The Pictures provider, registered under the MediaStore authority, lists device pictures. Sent
 * images are counted by reading the server's stored messages by reflection, and each test polls
 * that count until it matches. Each test creates rc itself, and tearDown closes it.
 */
package com.milalia.eptt.android.viewmodel;

import static com.milalia.eptt.android.StartAppTest.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.duty.DutyStateController;
import app.launcher.LauncherActivity;
import app.injection.AppComponent;
import app.util.CommonUtils;

import call.originate.ContactSelectionCallTest;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.domain.AlertCallDialogTest;
import com.milalia.eptt.android.fragment.ContactListFragment;
import com.milalia.eptt.android.fragment.ImagePickerFragment;
import com.milalia.eptt.android.fragment.MessageComposeFragment;
import com.milalia.eptt.android.fragment.MessagingScreensTest;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.ContactList;
import com.syscom.eptt.android.R;

import dpad.DpadChannelsTest;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/**
 * Images picked for a message (gallery or camera hand their URIs to the compose screen) are
 * encoded by SendImageHelperImpl and sent by MessageComposeViewModel: the server receives one
 * image per picked picture, the first one with the text.
 */
@RunWith(RobolectricTestRunner.class)
public class SendImagesTest {
    /**
     * Assigned inside each test; it stays null if a test fails before the core starts, which
     * tearDown allows for.
     */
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
        // Building the AppComponent directly gives a view model factory with no activity, so
        // MessageComposeViewModel is driven without any screen.
        AppComponent graph = new AppComponent(new CommonUtils(), new CommonUtils(), new DutyStateController(), app);
        MessageComposeViewModel compose = graph.viewModelFactoryProvider.get().create(MessageComposeViewModel.class);

        ContactList.Entry bob = rc.core.coreSession.listCache.contacts.getEntry("bob");
        // An ad hoc thread with bob as its only receiver, so everything sent goes to him.
        compose.initAdhocMessageThread(new ArrayList<>(Arrays.asList(bob)));
        ArrayList<Uri> picked = new ArrayList<>();
        // Sides 40, 50 and 60 give three files, pic40.jpg, pic50.jpg and pic60.jpg. Their names
        // differ, so none overwrites another.
        for (int side = 40; side <= 60; side += 10) {
            picked.add(picture(app, side));
        }
        // The text and all three URIs go in one event.
        compose.processMessageEvent("look", picked);

        // Only JPEG parts from alice are counted, so the text does not affect the total of three.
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
        MessageComposeFragment compose = composeToBob(controller);

        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new ImagePickerFragment.GetImageContract().createIntent(app, "image/*"), gallery);
        RecyclerView grid = openPicker(compose).findViewById(R.id.rvImagePicker);
        // Position 1 is the gallery tile; the picture grid starts at position 2.
        await(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The intent started for result is captured, then answered with RESULT_OK and a 50-pixel
        // JPEG's URI, as a gallery would return.
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(app, 50)));
        // Sending is clicked only once the picked image shows in the compose screen's attachments.
        await(() -> compose.imagesAdapter.images.size() == 1);
        compose.composeBinding.sendButton.performClick();
        // Exactly one JPEG from alice; no text was typed before sending.
        RunningCore.await(() -> imagesSentBy(rc.alice) == 1);
        controller.pause().stop().destroy();
    }

    /**
     * The picker's first screen shows the device's pictures below the camera and gallery tiles;
     * two ticked pictures keep their ticks after the grid is scrolled to its end and back.
     */
    @Test
    public void thePickerShowsPicturesAndKeepsTheirTicks() throws Exception {
        rc = new RunningCore();
        RunningCore.await(() -> rc.core.messageManager != null && rc.core.messageManager.firstRx);
        PttApp app = (PttApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Installed before the screens open, so the picker's first query already sees the COUNT
        // pictures.
        Pictures.install(app);
        ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
        MessageComposeFragment compose = composeToBob(controller);
        View picker = openPicker(compose);
        RecyclerView grid = picker.findViewById(R.id.rvImagePicker);
        // the first pictures (after the two tiles) are laid out on the first screen
        await(() -> grid.getAdapter().getItemCount() == 2 + Pictures.COUNT
                && grid.findViewHolderForAdapterPosition(2) != null && grid.findViewHolderForAdapterPosition(3) != null);
        // Positions 2 and 3 are the first two pictures, after the camera and gallery tiles.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        TextView count = picker.findViewById(R.id.txtSelectedImagesCount);
        // The selected-count text formatted for 2, to compare against the counter.
        String twoSelected = app.getResources().getString(R.string.images_selected, 2);
        await(() -> twoSelected.contentEquals(count.getText()) && ticked(grid, 2) && ticked(grid, 3));
        // The last position is 2 + 30 - 1 = 31.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // Waiting until position 2 is detached means its view is rebound on the way back, which is
        // what tests whether the tick was kept.
        await(() -> grid.findViewHolderForAdapterPosition(2) == null);
        grid.scrollToPosition(0);
        await(() -> grid.findViewHolderForAdapterPosition(3) != null);
        // Position 4 was never clicked and must show no tick, so rebound views are not all ticked.
        assertTrue(ticked(grid, 2) && ticked(grid, 3) && !ticked(grid, 4) && twoSelected.contentEquals(count.getText()));
        controller.pause().stop().destroy();
    }

    /** The compose screen's attach button, then the picker's view once it shows. */
    private static View openPicker(MessageComposeFragment compose) throws Exception {
        compose.composeBinding.attachButton.performClick();
        // The fragment tagged "IPF" can be found before its view is created, so the wait requires
        // both.
        await(() -> compose.getChildFragmentManager().findFragmentByTag("IPF") != null
                && compose.getChildFragmentManager().findFragmentByTag("IPF").getView() != null);
        return compose.getChildFragmentManager().findFragmentByTag("IPF").getView();
    }

    /**
     * False when the holder is not laid out, when the tick is not visible, or when it has no
     * drawable.
     */
    private static boolean ticked(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        ImageView tick = holder == null ? null : holder.itemView.findViewById(R.id.ivSelect);
        return tick != null && tick.getVisibility() == View.VISIBLE && tick.getDrawable() != null;
    }

    /** The device's media store (the host's part): COUNT pictures, each a 40 x 40 JPEG. */
    public static class Pictures extends ContentProvider {
        /**
         * With the two tiles in front, the grid holds 32 items.
         */
        static final int COUNT = 30;

        /**
         * Reads one 40-pixel JPEG's bytes once, then serves them for ids 1 to COUNT. Each supplier
         * call returns a new stream, so every open reads from the start.
         */
        public static void install(PttApp app) throws Exception {
            byte[] jpeg = Files.readAllBytes(new File(picture(app, 40).getPath()).toPath());
            Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
            for (int id = 1; id <= COUNT; id++) {
                shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), () -> new ByteArrayInputStream(jpeg));
            }
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor pictures = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE});
            for (int id = 1; id <= COUNT; id++) pictures.addRow(new Object[] {id, "1000"});
            return pictures;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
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
        // Reads the server's private "directory" field, then its "messages" map, by name.
        Field dirField = rc.server.getClass().getDeclaredField("directory");
        dirField.setAccessible(true);
        Object directory = dirField.get(rc.server);
        Field messagesField = directory.getClass().getDeclaredField("messages");
        messagesField.setAccessible(true);
        int count = 0;
        // Iterates while holding the directory's monitor, which shuts out any code that locks the
        // same object during the scan.
        synchronized (directory) {
            for (Object m : ((Map<?, ?>) messagesField.get(directory)).values()) {
                // Only messages whose fromUid matches count; each "image/jpeg" entry in a
                // message's types adds one.
                if ((int) field(m, "fromUid") == uid) {
                    for (String type : (String[]) field(m, "types")) {
                        if ("image/jpeg".equals(type)) count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the named
     * field must be declared there.
     */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The tab screen from the launcher, and bob's conversation opened from his contact row's menu. */
    private static MessageComposeFragment composeToBob(ActivityController<LauncherActivity> controller) throws Exception {
        ContactListFragment contacts = AlertCallDialogTest.contactsShowing(controller, "bob");
        DpadChannelsTest.contextMenuItem(contacts.binding.itemList.findViewHolderForAdapterPosition(ContactSelectionCallTest.row(contacts, "bob")).itemView, R.id.send_message);
        FragmentManager fm = controller.get().getSupportFragmentManager();
        await(() -> MessagingScreensTest.shown(fm, MessageComposeFragment.class) != null);
        return MessagingScreensTest.shown(fm, MessageComposeFragment.class);
    }
}
