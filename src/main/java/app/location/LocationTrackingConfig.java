/*
 * Mutable tracking settings: an enabled flag plus sample and report periods. The constructor logs
 * them at debug level 8 and stores them without checking them.
 */
package app.location;

import app.core.DebugLog;

public final class LocationTrackingConfig {

	public boolean enabled;
	public int samplePeriod;
	public int reportPeriod;

	public LocationTrackingConfig(
		final boolean enabled, final int samplePeriod, final int reportPeriod
	) {
		DebugLog.debug1(8, "LCT", " new, enabled: " + enabled + ", samplePeriod:" + samplePeriod + " reportPeriod:" + reportPeriod);
		this.enabled = enabled;
		this.samplePeriod = samplePeriod;
		this.reportPeriod = reportPeriod;
	}
}
