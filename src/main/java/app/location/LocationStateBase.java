/*
 * Mutable location state: three counters start at zero and no location is set.
 */
package app.location;

import com.milalia.eptt.core.common.LocationInfo;

public class LocationStateBase {
	public int lastSample = 0;
	public int lastReport = 0;
	public int errorCode = 0;
	public LocationInfo location = null;
}
