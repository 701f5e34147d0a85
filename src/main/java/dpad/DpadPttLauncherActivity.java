/*
 * Subclass of DpadPttActivity that adds nothing, so it behaves exactly like its parent.
 */
package dpad;

import com.milalia.eptt.android.dpad.DpadPttActivity;

public final class DpadPttLauncherActivity extends DpadPttActivity {
}
