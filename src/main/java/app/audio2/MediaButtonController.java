package app.audio2;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import com.milalia.eptt.jcommon.Debugger;

import app.common.util.AppUtils;
import app.core3.LogcatObserver;
import app.util.CommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class MediaButtonController {
    public ButtonHandler buttonHandler = null;
    public boolean mediaButtonRegistered = false;
    public final MediaSessionCompat.a_2 sessionCallback = new MediaSessionCompat.a_2() {

        @Override
        public final void b() {
            Debugger.i("MBA", "onCommand");
        }

        // Returns false when the intent has no KeyEvent. Without a handler the event goes to the
        // superclass.
        @Override
        public final boolean c(Intent intent) {
            KeyEvent keyEvent;
            BaseBundle extras = intent.getExtras();
            if (!(extras == null || (keyEvent = (KeyEvent) extras.get("android.intent.extra.KEY_EVENT")) == null)) {
                Debugger.i("MBA", AppUtils.newStringBuilder("onMediaButtonEvent ").append(keyEvent.getKeyCode()).toString());
                ButtonHandler buttonHandler = MediaButtonController.this.buttonHandler;
                if (buttonHandler != null) {
                    return buttonHandler.handleKeyEvent(keyEvent);
                }
                return super.c(intent);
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
        // 33554432 is PendingIntent.FLAG_MUTABLE; API 31 and later require a mutability flag.
        if (Build.VERSION.SDK_INT > 30) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 33554432);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        }
        this.session = new MediaSessionCompat(context, LogcatObserver.logTag, new ComponentName(context, MediaButtonReceiver.class), pendingIntent);
        MediaControllerCompat controller = this.session.b;
        MediaControllerCompat.a_2 controllerCallback = new MediaControllerCompat.a_2() {
            @Override
            public final void a(PlaybackStateCompat playbackStateCompat) {
                Debugger.i("MBA", "onPlaybackStateChanged newState=" + playbackStateCompat);
            }
        };
        // Register the playback state callback on the session's controller
        if (controller.b.putIfAbsent(controllerCallback, Boolean.TRUE) != null) {
            Log.w("MediaControllerCompat", "the callback has already been registered");
        } else {
            // The fallback Handler binds to the calling thread's Looper, which must exist.
            if (handler == null) {
                handler = new Handler();
            }
            controllerCallback.b = controllerCallback.new b_2(handler.getLooper());
            controllerCallback.b.a = true;
            MediaControllerCompat.MediaControllerImplApi21 controllerImpl = controller.a;
            controllerImpl.a.registerCallback(controllerCallback.a, handler);
            // The callback is always recorded in one of two places, chosen while the lock is held.
            synchronized (controllerImpl.b) {
                if (controllerImpl.e.k() != null) {
                    MediaControllerCompat.MediaControllerImplApi21.a_2 extraCallback = new MediaControllerCompat.MediaControllerImplApi21.a_2(controllerCallback);
                    controllerImpl.d.put(controllerCallback, extraCallback);
                    controllerCallback.c = extraCallback;
                    try {
                        controllerImpl.e.k().u(extraCallback);
                        controllerCallback.b(13, null, null);
                    } catch (RemoteException e) {
                        Log.e("MediaControllerCompat", "Dead object in registerCallback.", e);
                    }
                } else {
                    controllerCallback.c = null;
                    controllerImpl.c.add(controllerCallback);
                }
            }
        }
    }

    /**
     * Acts only while registered and clears the flag, so a second call does nothing.
     */
    public final void unregisterMediaButton() {
        CommonUtils.appendField(AppUtils.newStringBuilder("unregisterMediaButton, mediaButtonRegistered="), this.mediaButtonRegistered, "MBA");
        if (this.session != null && this.mediaButtonRegistered) {
            ArrayList<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // State 1 is STATE_STOPPED with action 1L (ACTION_STOP). Position is -1 and speed is
            // 0.
            PlaybackStateCompat playbackState = new PlaybackStateCompat(1, -1L, 0L, 0.0F, 1L, 0, null, elapsedRealtime,
                    customActions, -1L, null);
            this.session.e(playbackState);
            this.session.d(null, null);
            this.session.c(false);
            this.mediaButtonRegistered = false;
        }
    }

    /**
     * Unregisters before releasing, because the session is nulled at the end.
     */
    @Override
    public final void finalize() {
        unregisterMediaButton();
        MediaSessionCompat mediaSessionCompat = this.session;
        if (mediaSessionCompat != null) {
            MediaSessionCompat.c_2 sessionImpl = mediaSessionCompat.a;
            sessionImpl.e = true;
            sessionImpl.f.kill();
            // On API 27 only, pending messages on the framework session's callback handler are
            // dropped through reflection. Failures are logged and release continues.
            if (Build.VERSION.SDK_INT == 27) {
                try {
                    Field declaredField = sessionImpl.a.getClass().getDeclaredField("mCallback");
                    declaredField.setAccessible(true);
                    Handler handler = (Handler) declaredField.get(sessionImpl.a);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages((Object) null);
                    }
                } catch (Exception e) {
                    Log.w("MediaSessionCompat", "Exception happened while accessing MediaSession.mCallback.", e);
                }
            }
            sessionImpl.a.setCallback(null);
            sessionImpl.a.release();
            this.session = null;
        }
    }
}
