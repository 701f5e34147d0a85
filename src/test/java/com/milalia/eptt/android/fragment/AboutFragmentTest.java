package com.milalia.eptt.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.launcher.LauncherActivity;

import com.syscom.eptt.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The About screen, opened in the app's activity, and the legal notices it links to; its app
 * bar's title and its copyright line read on what is under them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutFragmentTest {
    /**
     * Set only by openAbout, so it stays null when a test fails before opening the screen;
     * tearDown checks for that.
     */
    private ActivityController<LauncherActivity> launcher;

    @After
    public void tearDown() {
        if (launcher != null) launcher.pause().stop().destroy();
    }

    private AboutFragment openAbout() {
        // The key store stub must be in place before the activity is set up.
        stubs.host.AndroidKeyStoreProvider.install();
        // Runs AsyncTask work inline on the calling thread, so setup has finished before the
        // fragment is added.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        AboutFragment about = new AboutFragment();
        // commitNow attaches the fragment at once, over android.R.id.content; the idle that
        // follows runs the main-looper work it posted.
        launcher.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, about).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return about;
    }

    @Test
    public void aboutShowsTheInstalledVersion() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Edits the package manager's own record before the screen is built, so the screen reads
        // these values.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "4.2.1";
        info.setLongVersionCode(421);
        AboutFragment about = openAbout();

        TextView version = about.requireView().findViewById(R.id.about_versionVal);
        // Version name and long version code combine: "4.2.1" and 421 give "Version 4.2.1 (Build
        // 421)".
        assertEquals("Version 4.2.1 (Build 421)", version.getText().toString());
    }

    @Test
    public void legalNoticeLinkOpensTheLegalNotices() {
        AboutFragment about = openAbout();
        about.requireView().findViewById(R.id.about_legalNotice).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The link's screen is looked for in fragmentContainer, not in the view About was added
        // to.
        Fragment shown = launcher.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(shown instanceof LegalNoticesFragment && shown.isResumed());
    }

    @Test
    public void theAppBarTitleAndTheCopyrightRead() {
        View about = openAbout().requireView();
        Toolbar bar = about.findViewById(R.id.toolbar);
        TextView title = null;
        // Keeps the toolbar's last TextView child as the title.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof TextView) title = (TextView) bar.getChildAt(i);
        assertTrue(TextContrast.of(title) >= 3.0);
        // the line's colour is a span over it, on the white card
        TextView copyright = about.findViewById(R.id.about_copyRight);
        // The first foreground span over the first character gives the line's colour.
        int color = ((Spanned) copyright.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
        assertTrue(ColorUtils.calculateContrast(color, Color.WHITE) >= 3.0);
    }
}
