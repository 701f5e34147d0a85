/*
 * Audio path widget fragment for the D-pad UI. Once its view exists, it passes the toolbar
 * controller and the path list to a shared focus helper.
 */
package com.milalia.eptt.android.dpad.audiopath;

import android.os.Bundle;
import android.view.View;

import com.milalia.eptt.android.dpad.DpadUiUtilKt;
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController;
import com.milalia.eptt.android.eschatwidget.AudioPathWidgetFragment;

import kotlin.jvm.internal.Intrinsics;

public final class DpadAudioPathFragment extends AudioPathWidgetFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // toolbarController must be assigned before the view is created. A null value throws
        // UninitializedPropertyAccessException, Kotlin's lateinit error.
        ESChatToolbarController controller = this.toolbarController;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbarController");
        }
        DpadUiUtilKt.requestFocusAfterDrawerClose(this, controller, getBinding().apwList);
    }

    public DpadAudioPathFragment() {
        super();
    }

    public ESChatToolbarController toolbarController;
}
