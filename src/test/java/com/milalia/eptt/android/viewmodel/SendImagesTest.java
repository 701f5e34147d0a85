package com.milalia.eptt.android.viewmodel;

import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import app.duty.DutyStateController;
import app.injection.AppComponent;
import app.util.CommonUtils;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.ContactList;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
