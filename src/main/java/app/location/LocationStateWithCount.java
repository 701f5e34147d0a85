package app.location;

/**
 * Base location state plus one counter that starts at zero.
 */
public final class LocationStateWithCount extends LocationStateBase {

	/*
	 * Data members
	 */

// == State data ==

	public int count = 0;
}
