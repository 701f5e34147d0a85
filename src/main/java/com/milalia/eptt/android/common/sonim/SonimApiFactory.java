/*
 * Checks once, at construction, whether the device's PTT manager class can be loaded and built
 * with a Context and whether it has a setPttPackageName method. That result is stored as a support
 * flag. The flag gates lazy creation of one SonimEndKey, which is cached and handed back on later
 * calls.
 */
package com.milalia.eptt.android.common.sonim;

import android.content.Context;
import android.util.Log;

import app.core3.LogcatObserver;
import app.util.CommonUtils;

public class SonimApiFactory {

    public static final String PTTLibClass = "com.sonim.pttapi.PTTManager";

    private SonimEndKey sonimEndKey = null;
    private boolean sonimEndKeySupported = false;
    private Context context;

    public SonimApiFactory(Context ctx) {
        initReflection(ctx);
    }

    private void initReflection(Context ctx) {
        context = ctx;
        Class<?> PTTLibClassObj = null;
        Object PTTLibClassInstance = null;
        try {
            PTTLibClassObj = Class.forName(PTTLibClass);
            PTTLibClassInstance = PTTLibClassObj.getConstructor(Context.class).newInstance(ctx);
        } catch (Exception e) {
            Log.w(LogcatObserver.logTag, "SAF Fail initReflection PTTLibClass " + e);
            CommonUtils.appendField(new StringBuilder("SAF sonimEndKeySupported="), sonimEndKeySupported, LogcatObserver.logTag);
        }
        try {
            if (PTTLibClassObj != null && PTTLibClassInstance != null) {
                // The looked-up method is thrown away. Only its presence matters: a
                // NoSuchMethodException is swallowed and leaves the flag false.
                PTTLibClassObj.getDeclaredMethod("setPttPackageName", String.class);
                sonimEndKeySupported = true;
            }
        } catch (Exception e) {
        }

        Log.i(LogcatObserver.logTag, "SAF sonimEndKeySupported=" + sonimEndKeySupported);
        CommonUtils.appendField(new StringBuilder("SAF sonimEndKeySupported="), sonimEndKeySupported, LogcatObserver.logTag);
    }

    /**
     * Returns null when unsupported. The first supported call fixes the PTT class name; later
     * calls ignore ptt_class_name and return the cached instance.
     */
    public SonimEndKey getSonimEndKey(String ptt_class_name) {
        if (isSonimEndKeySupported()) {
            if (sonimEndKey == null) {
                sonimEndKey = new SonimEndKey(context, ptt_class_name);
            }
        }
        return sonimEndKey;
    }

    public boolean isSonimEndKeySupported() {
        return sonimEndKeySupported;
    }
}
