/*
 * Picks the screen orientation the app allows, from the core configuration and the device's
 * platform tunables. Construction checks its three dependencies for null, stores them and then
 * starts one coroutine in this manager's own scope that runs
 * AppOrientationInitCollectKt.collectOrientationEvents with this manager. getConfiguredOrientation
 * reads the configured value and returns -1 when none is set. validateOrientation narrows a value
 * to portrait (1) or landscape (2). computeOrientationMask turns allowed-orientation bits into an
 * ActivityInfo constant, with per-device overrides taking priority.
 */
package com.milalia.eptt.android.managers;

import android.content.pm.ActivityInfo;

import app.call3.CoreFacade;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.layout.AppUtils;
import app.navigation.PositionListener;
import app.util.CommonUtils;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.platforms.HyteraPNC370;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP8;
import com.milalia.eptt.android.common.tunable.platforms.TeloM5;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.jcommon.Debugger;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class AppOrientationManager implements CoroutineScope {

    private static final String TAG = "AOM";

    public final CoreFacade cucController;
    public final UiTunables uiTunables;
    public final ESChatEventListener eschatListener;

    /**
     * Job of the collector started by init; the null check there keeps a second call from
     * launching another one.
     */
    public Job orientationJob;
    public PositionListener listener;
    public int allowedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public AppOrientationManager(CoreFacade cuc, UiTunables uiTunable, ESChatEventListener eschatEventListener) {

        CommonUtils.checkNotNullParam(cuc, "cuc");
        CommonUtils.checkNotNullParam(uiTunable, "uiTunable");
        CommonUtils.checkNotNullParam(eschatEventListener, "eschatEventListener");

        this.cucController = cuc;
        this.uiTunables = uiTunable;
        this.eschatListener = eschatEventListener;

        // Must stay after the field assignments, because the launched collector receives this
        // manager and may read those fields.
        init();
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        // Builds a fresh context on each call, pairing Dispatchers.getMain() with the element
        // returned by AppUtils.createMutableFlow.
        return Dispatchers.getMain().plus(AppUtils.createMutableFlow());
    }

    private void init() {
        // Launch the initial orientation job only once.
        if (orientationJob == null) {
            orientationJob = BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> AppOrientationInitCollectKt.collectOrientationEvents(this, continuation));
        }

    }

    public final int getConfiguredOrientation() {
        Configuration configuration = this.cucController.getConfiguration();
        Configuration.IntParameter param = null;
        if (configuration == null
                || (param = configuration.allowedScreenOrientations) == null) {
            // Returns -1 when the configuration or its allowedScreenOrientations parameter is
            // absent; validateOrientation would turn that into portrait.
            return -1;
        }
        return param.use;
    }

    /**
     * Only portrait (1) and landscape (2) are accepted; anything else falls back to portrait.
     */
    public final int validateOrientation(int orientation) {
        Debugger.i(TAG, "loadAllowedScreenOrientations orientation=" + orientation);
        // Besides 0 and negatives, 3 (both bits) is also forced to 1 here; for example -1 from
        // getConfiguredOrientation becomes 1.
        if (orientation != 1
                && orientation != 2) {
            Debugger.w(TAG, "loadAllowedScreenOrientations: force PORTRAIT");
            orientation = 1;
        }
        return orientation;
    }

    /**
     * Maps the allowed orientations (bit 1 portrait, bit 2 landscape) to an ActivityInfo orientation.
     */
    public final int computeOrientationMask(int allowed) {
        int mask;

        PlatformTunables lab = uiTunables.getTunables();

        // Checks run in priority order, so device overrides win over the allowed bits: on TeloM5
        // or HyteraPNC370 the result is landscape whatever allowed holds.
        if ((lab instanceof TeloM5) || (lab instanceof HyteraPNC370)) {
            mask = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (lab.hasSmallScreenWithKeypad) {
            mask = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ((allowed & 1) > 0) {
            if (!(lab instanceof SonimXP8)) {
                mask = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
            } else {
                mask = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else if ((allowed & 2) > 0) {
            mask = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        } else {
            // Neither bit set, as with allowed = 0, falls back to fixed portrait.
            mask = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return mask;

    }

}
