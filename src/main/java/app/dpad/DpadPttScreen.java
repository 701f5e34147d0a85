/*
 * Subclasses the dpad push-to-talk activity and adds no members of its own.
 */
package app.dpad;

import com.milalia.eptt.android.dpad.DpadPttActivity;

public final class DpadPttScreen extends DpadPttActivity {
}
