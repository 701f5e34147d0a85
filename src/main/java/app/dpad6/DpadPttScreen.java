/*
 * Declares a final subclass of DpadPttActivity that adds no members.
 */
package app.dpad6;

import com.milalia.eptt.android.dpad.DpadPttActivity;

public final class DpadPttScreen extends DpadPttActivity {
}
