/*
 * Exposes an integer state and accepts one state listener.
 */
package app.privaren;

public interface StateSource {
    void setStateListener(StateListener listener);

    int getState();

    interface StateListener { }
}
