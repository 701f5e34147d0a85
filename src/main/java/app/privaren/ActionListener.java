/*
 * Callback interface with one no-argument method, called when an action fires.
 */
package app.privaren;

public interface ActionListener {
    void onTriggered();
}
