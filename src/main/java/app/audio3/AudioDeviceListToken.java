/*
 * Gson type token used to read JSON back as an ArrayList of AudioDevice.
 */
package app.audio3;

import com.google.gson.reflect.TypeToken;
import com.milalia.eptt.android.common.AudioDevice;

import java.util.ArrayList;

public final class AudioDeviceListToken extends TypeToken<ArrayList<AudioDevice>> {}
