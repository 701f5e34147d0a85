/*
 * Routes key presses from the image picker dialog to the fragment's dpad device. Along with each
 * key, it passes the fragment's lifecycle scope and the view that currently has focus in the
 * device's activity. The menu key is never forwarded.
 */
package app.messaging.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import app.util.CommonUtils;

import com.milalia.eptt.android.dpad.device.DpadDevice;
import com.milalia.eptt.android.dpad.messaging.DpadImagePickerFragment;

/**
 * Dpad key listener for key events within the image picker
 */
public final class ImagePickerKeyListener implements DialogInterface.OnKeyListener {
    public final DpadImagePickerFragment fragment;

    public ImagePickerKeyListener(DpadImagePickerFragment dpadImagePickerFragment) {
        this.fragment = dpadImagePickerFragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        DpadImagePickerFragment fragment = this.fragment;
        int unsetCode = DpadImagePickerFragment.UNSET_CODE;
        CommonUtils.checkNotNullParam(fragment, "this$0");
        boolean handled = false;
        // The code is read from the event rather than the keyCode argument. A menu key returns
        // false, so the dialog's own handling still applies.
        if (event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
            DpadDevice dpadDevice = fragment.getDpadDevice();
            LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(fragment);
            Activity activity = fragment.getDpadDevice().activity;
            // With no activity attached, null is passed as the focused view.
            handled = dpadDevice.onKeyEvent(event, lifecycleScope, activity == null ? null : activity.getCurrentFocus());
        }
        // The device's answer decides whether the dialog treats the key as consumed; it is false
        // for the menu key.
        return handled;
    }
}
