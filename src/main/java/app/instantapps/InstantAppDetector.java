package app.instantapps;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

/**
 * Answers whether the app runs as an Instant App, keeping one cached result tied to the last
 * application context seen.
 */
public final class InstantAppDetector {
    public static Boolean cachedInstantApp;
    public static Context appContext;

    /**
     * Detects whether the app runs as an Instant App. The result is cached per application context.
     * When the platform check is not available, the existence of the instant app runtime class is
     * used as a proxy.
     */
    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The cached value is reused only for that same application context object; any other
        // context recomputes it and replaces both fields.
        if (InstantAppDetector.appContext != null && cachedInstantApp != null && InstantAppDetector.appContext == applicationContext) {
            return cachedInstantApp;
        }
        cachedInstantApp = null;
        if (PlatformVersion.isAtLeastO()) {
            cachedInstantApp = applicationContext.getPackageManager().isInstantApp();
        } else {
            try {
                ClassLoader classLoader = context.getClassLoader();
                // Only whether this class can be loaded matters. If it is missing, the app is
                // treated as not instant.
                classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstantApp = true;
            } catch (ClassNotFoundException e) {
                cachedInstantApp = false;
            }
        }
        InstantAppDetector.appContext = applicationContext;
        return cachedInstantApp;
    }
}
