/*
 * Drives a received image from the launcher through to the image viewer. The running core's server
 * sends a red PNG built by the test from bob to alice. The messages tab opens bob's conversation,
 * a tap on the first row's image opens the viewer, and the viewer's toolbar saves and shares the
 * picture. The RunningCore and the activity controller are shared by every step, and each step
 * awaits the UI state the next one touches, since the core and the screens update on their own
 * schedule.
 */
package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static com.milalia.eptt.android.fragment.MessagingScreensTest.shown;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.appcompat.widget.Toolbar;

import app.adapter.holder.DateSeparatorViewHolder;
import app.launcher.LauncherActivity;

import com.milalia.eptt.android.service.RunningCore;
import com.syscom.eptt.android.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * From the launcher: bob's image reaches alice; the messages page's row opens his
 * conversation titled with his name, a tap on the image opens the viewer showing the picture, and
 * its toolbar's menu saves it to the gallery (the host's media store, where the project's code
 * hands over) and shares it.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewImageFragmentTest {
    @Test
    public void receivedImageShowsInTheViewerAndIsSavedAndShared() throws Exception {
        // Running paused AsyncTasks inline with Runnable::run makes any AsyncTask work the screens
        // start finish on the calling thread, instead of waiting on an executor the test would
        // have to drain.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Try-with-resources closes the running core when the test ends, whether it passes or
        // throws.
        try (RunningCore rc = new RunningCore()) {
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            // An 8x8 bitmap filled red, so the pixel at (4,4) checked in the viewer lies inside it
            // and must come back exactly red.
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality argument, so the decoded pixels match
            // Color.RED exactly.
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            // The image goes as URL-safe Base64 with no line wraps, sent from bob to alice through
            // the core's server.
            rc.server.sendImage(rc.bob, rc.alice, Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP | Base64.URL_SAFE));
            MessagesListFragment messages = open((TabFragment) container(controller.get()), MessagesListFragment.class);
            // The row helper returns null until bob's conversation row appears, so the wait polls
            // before the click.
            await(() -> MessagingScreensTest.row(messages, "bob") != null);
            MessagingScreensTest.row(messages, "bob").performClick();
            // The wait needs both the compose screen and a toolbar title reading bob, which shows
            // that the conversation opened is bob's and not some other one.
            await(() -> shown(controller.get().getSupportFragmentManager(), MessageComposeFragment.class) != null
                    && "bob".contentEquals(shown(controller.get().getSupportFragmentManager(), MessageComposeFragment.class).composeBinding.toolbarTitle.getText()));
            MessageComposeFragment compose = shown(controller.get().getSupportFragmentManager(), MessageComposeFragment.class);
            // Adapter position 0 must hold a DateSeparatorViewHolder whose rxImageGroup icon
            // already has a drawable, so that the tap opens a loaded picture.
            await(() -> compose.messageList.findViewHolderForAdapterPosition(0) instanceof DateSeparatorViewHolder
                    && ((DateSeparatorViewHolder) compose.messageList.findViewHolderForAdapterPosition(0)).binding.rxImageGroup.iconView.getDrawable() != null);
            ((DateSeparatorViewHolder) compose.messageList.findViewHolderForAdapterPosition(0)).binding.rxImageGroup.iconView.performClick();
            await(() -> shown(controller.get().getSupportFragmentManager(), ViewImageFragment.class) != null);
            ViewImageFragment viewer = shown(controller.get().getSupportFragmentManager(), ViewImageFragment.class);
            // the viewer shows the picture, under a toolbar whose menu offers Save and Share
            assertTrue(viewer.imageView.getDrawable() instanceof BitmapDrawable);
            // The centre pixel of the 8x8 source must survive the whole path unchanged.
            assertEquals(Color.RED, ((BitmapDrawable) viewer.imageView.getDrawable()).getBitmap().getPixel(4, 4));
            Toolbar toolbar = viewer.requireView().findViewById(R.id.toolbar);
            // The menu's items are checked after the toolbar is shown, so the wait covers both
            // Save and Share being present before they are invoked.
            await(() -> toolbar.isShown() && toolbar.getMenu().findItem(R.id.save_image) != null && toolbar.getMenu().findItem(R.id.share_image) != null);
            toolbar.getMenu().performIdentifierAction(R.id.save_image, 0);
            await(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
            // The shadow content resolver records inserts, so a save shows up as an insert into
            // the external images URI.
            assertTrue(shadowOf(controller.get().getContentResolver()).getInsertStatements().stream()
                    .anyMatch(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
            toolbar.getMenu().performIdentifierAction(R.id.share_image, 0);
            // Share starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT, and both
            // actions are checked.
            Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(Intent.ACTION_SEND, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
            // The activity is torn down before the try block closes the core.
            controller.pause().stop().destroy();
        }
    }
}
