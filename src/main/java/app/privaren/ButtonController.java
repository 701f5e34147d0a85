/*
 * Key event source with a context setter and a start/stop lifecycle that takes a device address.
 */
package app.privaren;

import android.content.Context;

public interface ButtonController extends KeyEventRegistry {
    void setContext(Context context);

    void start(String mac);

    void stop();
}
