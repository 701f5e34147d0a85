/*
 * Owns a media session that receives hardware media button presses and passes their key events to
 * a ButtonHandler. The constructor builds the session with a broadcast PendingIntent aimed at
 * MediaButtonReceiver, and registers a controller callback that logs playback state changes.
 * unregisterMediaButton marks the session stopped and inactive and drops its callback. finalize
 * also releases the session.
 */
package app.audio2;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import com.milalia.eptt.jcommon.Debugger;

import app.layout.AppUtils;
import app.core3.LogcatObserver;
import app.util.CommonUtils;


public final class MediaButtonController {
    /**
     * Receives key events from sessionCallback. When it is null, events go to the default session
     * handling.
     */
    public ButtonHandler buttonHandler = null;
    /**
     * Guards unregisterMediaButton, so its teardown runs only once per registration.
     */
    public boolean mediaButtonRegistered = false;
    /**
     * Handles commands and media button intents sent to the session; commands are only logged.
     */
    public final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public final void onCommand(String command, Bundle extras, ResultReceiver cb) {
            Debugger.i("MBA", "onCommand");
        }

        @Override
        public final boolean onMediaButtonEvent(Intent intent) {
            KeyEvent keyEvent;
            BaseBundle extras = intent.getExtras();
            // An intent without extras or without a KeyEvent extra is reported as not handled.
            if (!(extras == null || (keyEvent = (KeyEvent) extras.get("android.intent.extra.KEY_EVENT")) == null)) {
                Debugger.i("MBA", AppUtils.newStringBuilder("onMediaButtonEvent ").append(keyEvent.getKeyCode()).toString());
                ButtonHandler buttonHandler = MediaButtonController.this.buttonHandler;
                if (buttonHandler != null) {
                    // The handler's return value tells the session whether the press was consumed.
                    return buttonHandler.handleKeyEvent(keyEvent);
                }
                return super.onMediaButtonEvent(intent);
            }
            return false;
        }
    };
    public final Handler handler;
    public MediaSessionCompat session;

    public MediaButtonController(Context context, Handler handler) {
        Debugger.i("MBA", "Create media session");
        this.handler = handler;
        PendingIntent pendingIntent;
        Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
        intent.setClass(context, MediaButtonReceiver.class);
        // API 31 and later require a mutability flag.
        if (Build.VERSION.SDK_INT > 30) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        }
        // The session uses the shared log tag, and the receiver component and PendingIntent route
        // media button broadcasts to it.
        this.session = new MediaSessionCompat(context, LogcatObserver.logTag, new ComponentName(context, MediaButtonReceiver.class), pendingIntent);
        MediaControllerCompat controller = this.session.getController();
        // Only logs playback state changes. It is registered with the given handler, so it runs on
        // that handler's thread.
        MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
            @Override
            public final void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
                Debugger.i("MBA", "onPlaybackStateChanged newState=" + playbackStateCompat);
            }
        };
        // Register the playback state callback on the session's controller
        controller.registerCallback(controllerCallback, handler);
    }

    public final void unregisterMediaButton() {
        CommonUtils.appendField(AppUtils.newStringBuilder("unregisterMediaButton, mediaButtonRegistered="), this.mediaButtonRegistered, "MBA");
        // Does nothing when the session is already released or was not registered, so repeated
        // calls are harmless.
        if (this.session != null && this.mediaButtonRegistered) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // STATE_STOPPED with ACTION_STOP. Position is -1 and speed is 0.
            PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_STOPPED, -1L, 0.0F, elapsedRealtime)
                    .setActions(PlaybackStateCompat.ACTION_STOP)
                    .build();
            this.session.setPlaybackState(playbackState);
            // Removing the callback before deactivating stops further key events from reaching the
            // button handler.
            this.session.setCallback(null);
            this.session.setActive(false);
            this.mediaButtonRegistered = false;
        }
    }

    @Override
    public final void finalize() {
        // Unregistering first sets the stopped state while the session is still live. The session
        // is then nulled, so release runs only once.
        unregisterMediaButton();
        MediaSessionCompat mediaSessionCompat = this.session;
        if (mediaSessionCompat != null) {
            mediaSessionCompat.release();
            this.session = null;
        }
    }
}
