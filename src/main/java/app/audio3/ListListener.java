/*
 * Base class for list management callbacks; each method does nothing until a subclass overrides
 * it.
 */
package app.audio3;

import com.milalia.eptt.core.common.ListManagementResponse;

public abstract class ListListener {
    public void onError(int code, String msg) {}
    public void onEvent(int type) {}
    public void onListUpdate(int type, int status, ListManagementResponse.LmEntry[] entries) {}
}
