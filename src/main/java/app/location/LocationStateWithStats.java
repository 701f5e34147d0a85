/*
 * Adds four counters to LocationStateBase, all starting at zero.
 */
package app.location;

public final class LocationStateWithStats extends LocationStateBase {
	public int fixes = 0;
	public int errors = 0;
	public int samples = 0;
	public int reports = 0;
}
