package com.milalia.eptt.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * A received image shown in the viewer is saved to the gallery: the viewer hands the decoded
 * picture to the host's media store (the point where the project's code hands over).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewImageFragmentTest {
    @Test
    public void shownImageIsSavedToTheGallery() throws Exception {
        stubs.host.AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewImageFragment viewer = new ViewImageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, viewer).commitNow();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        viewer.setImageData(Base64.encodeToString(png.toByteArray(), Base64.URL_SAFE));
        viewer.saveImage();
        for (int i = 0; i < 100 && !"Image saved".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
    }
}
