/*
 * Supplies the app type, brand, debug subject and application name strings, and takes an Android
 * Context.
 */
package app.audio3;

import android.content.Context;

public interface AppInfoProvider {
    String getAppTypeName();
    String getBrandName();
    String getDebugSubject();
    String getApplicationName();
    void setContext(Context context);
}
