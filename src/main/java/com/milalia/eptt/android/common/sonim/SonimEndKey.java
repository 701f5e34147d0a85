/*
 * Drives the Sonim PTT manager entirely through reflection, so the code needs no compile-time
 * dependency on that library. The constructor builds the manager with the Context and marks it
 * supported if setPttPackageName exists. It then registers this app's package name and the given
 * PTT class name. setPttCallInProgress() is the only public call. Every call looks its method up
 * again, and each failure is logged and ignored, so all calls do nothing on devices without the
 * library.
 */
package com.milalia.eptt.android.common.sonim;

import android.content.Context;

import app.core.DebugLog;

import com.milalia.eptt.jcommon.Debugger;

import java.lang.reflect.Method;

public class SonimEndKey {
    public static final String PTTLibClass = "com.sonim.pttapi.PTTManager";
    public static final String TAG = "SEK";

    private Context context = null;
    private boolean supported = false;
    private Class<?> pttManagerClass = null;
    private Object PTTManagerClassObj = null;

    public SonimEndKey(Context ctx, String ptt_class_name) {
        initReflection(ctx);
        init(ptt_class_name);
    }

    /**
     * Runs after initReflection, so both setters see the supported flag and the manager instance
     * it set up.
     */
    private void init(String ptt_class_name) {
        setPttPackageName();
        setPttClassName(ptt_class_name);
    }

    private void initReflection(Context ctx) {
        context = ctx;
        try {
            pttManagerClass = Class.forName(PTTLibClass);
            PTTManagerClassObj = pttManagerClass.getConstructor(Context.class).newInstance(ctx);
            // The method itself is not used here. Finding it is what sets supported, and a missing
            // method leaves supported false.
            Method method = pttManagerClass.getDeclaredMethod("setPttPackageName", String.class);
            supported = true;
        } catch (Exception e) {
            DebugLog.exception(e);
        }
    }

    private void setPttClassName(String ptt_class_name) {
        if (supported) {
            try {
                Method method = pttManagerClass.getDeclaredMethod("setPttClassName", String.class);
                // getDeclaredMethod can return a non-public method, and setAccessible lets invoke
                // reach it.
                method.setAccessible(true);
                method.invoke(PTTManagerClassObj, ptt_class_name);
                Debugger.i(TAG, "setClassName: " + ptt_class_name);
            } catch (Exception e) {
                DebugLog.exception(e);
            }
        }
    }

    private void setPttPackageName() {
        if (supported) {
            try {
                Method method = pttManagerClass.getDeclaredMethod("setPttPackageName", String.class);
                method.setAccessible(true);
                // Sends this app's own package name rather than a caller-supplied value.
                method.invoke(PTTManagerClassObj, context.getPackageName());
                Debugger.i(TAG, "setPttPackageName: " + context.getPackageName());
            } catch (Exception e) {
                DebugLog.exception(e);
            }
        }
    }

    public void setPttCallInProgress(boolean in_progress) {
        if (supported) {
            try {
                Method method = pttManagerClass.getDeclaredMethod("setPttCallInProgress", boolean.class);
                method.setAccessible(true);
                method.invoke(PTTManagerClassObj, in_progress);
                Debugger.i(TAG, "setPttCallInProgress: " + in_progress);
            } catch (Exception e) {
                DebugLog.exception(e);
            }
        }
    }
}
