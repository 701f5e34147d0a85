/*
 * Single-method callback interface; onDone takes no arguments and returns nothing.
 */
package app.call3;

public interface PlaybackListener {
    void onDone();
}
