package app.audio3;

import com.milalia.eptt.android.common.AudioDevice;

/**
 * Receives the updated list of audio devices.
 */
public interface AudioDeviceListener {

    void onDevicesUpdated(AudioDevice[] list);
}
