/*
 * Base for broadcast receivers that pass hardware key intents to PTT, emergency, emergency action
 * and other-event listeners. Each listener is held in one field, and a new registration replaces
 * it. Subclasses supply the intent filter and manufacturer check and read the listener fields in
 * onReceive. The static helpers render an intent and all its extras as text for logging.
 */
package app.privaren;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.Arrays;

public abstract class ButtonEventReceiver extends BroadcastReceiver implements KeyEventRegistry {

    public PttListener pttListener = null;
    public EmergencyActionListener emergencyActionListener = null;
    public EmergencyListener emergencyListener = null;
    public OtherEventListener otherEventListener = null;

    public abstract IntentFilter getIntentFilter();

    public abstract boolean isManufacturerMatch();

    /**
     * Builds a readable dump by walking every key. Arrays go through Arrays.toString because their
     * own toString shows only type and hash, and nested bundles recurse. Example: key x holding
     * int[]{1, 2} and key y holding "a" give Bundle[x=[1, 2], y=a], in keySet order. A null bundle
     * gives Bundle[null].
     */
    public static String bundleToString(Bundle bundle) {
        final StringBuilder sb = new StringBuilder("Bundle[");
        if (bundle == null) {
            sb.append("null");
        } else {
            boolean first = true;
            for (final String key : bundle.keySet()) {
                if (!first) {
                    sb.append(", ");
                }

                sb.append(key).append('=');

                // An extra that holds null reaches the final branch and is appended as the word
                // null.
                final Object obj = bundle.get(key);
                if (obj instanceof int[]) {
                    sb.append(Arrays.toString((int[]) obj));
                } else if (obj instanceof byte[]) {
                    sb.append(Arrays.toString((byte[]) obj));
                } else if (obj instanceof boolean[]) {
                    sb.append(Arrays.toString((boolean[]) obj));
                } else if (obj instanceof short[]) {
                    sb.append(Arrays.toString((short[]) obj));
                } else if (obj instanceof long[]) {
                    sb.append(Arrays.toString((long[]) obj));
                } else if (obj instanceof float[]) {
                    sb.append(Arrays.toString((float[]) obj));
                } else if (obj instanceof double[]) {
                    sb.append(Arrays.toString((double[]) obj));
                } else if (obj instanceof String[]) {
                    sb.append(Arrays.toString((String[]) obj));
                } else if (obj instanceof CharSequence[]) {
                    sb.append(Arrays.toString((CharSequence[]) obj));
                } else if (obj instanceof Parcelable[]) {
                    sb.append(Arrays.toString((Parcelable[]) obj));
                } else if (obj instanceof Bundle) {
                    sb.append(bundleToString((Bundle) obj));
                } else {
                    sb.append(obj);
                }

                first = false;
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Returns null for a null intent. Otherwise it returns the intent's own text followed by its
     * extras as rendered by bundleToString.
     */
    public static String intentToString(final Intent intent) {
        if (intent == null) {
            return null;
        }

        return intent.toString() + " " + bundleToString(intent.getExtras());
    }

    @Override
    public void registerPttListener(final PttListener callback) {
        this.pttListener = callback;
    }

    @Override
    public void registerEmergencyActionListener(final EmergencyActionListener callback) {
        this.emergencyActionListener = callback;
    }

    @Override
    public void registerEmergencyListener(final EmergencyListener callback) {
        this.emergencyListener = callback;
    }

    @Override
    public void registerOtherEventListener(final OtherEventListener callback) {
        this.otherEventListener = callback;
    }
}
