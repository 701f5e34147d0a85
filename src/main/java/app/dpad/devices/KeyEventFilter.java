/*
 * Declares a single test of whether a key press or release is accepted.
 */
package app.dpad.devices;

public interface KeyEventFilter {
	boolean accept(boolean down);
}
