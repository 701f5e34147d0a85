/*
 * Callback contract that receives each new ChannelSoftKeyState value.
 */
package ui.channels;

public interface ChannelSoftKeyListener {
    void onSoftKeyStateChanged(ChannelSoftKeyState state);
}
