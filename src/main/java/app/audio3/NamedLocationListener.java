/*
 * Base class for named location callbacks; both methods are empty until a subclass overrides them.
 */
package app.audio3;

import com.milalia.eptt.core.common.NamedLocationInfo;

import java.util.HashMap;

public abstract class NamedLocationListener {
    public void onLocationError(int code, String msg) {}
    public void onLocations(HashMap<Integer, NamedLocationInfo> table) {}
}
