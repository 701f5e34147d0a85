/*
 * Declares the D-pad activity as a DpadPttActivity subclass that adds nothing.
 */
package app.dpad5;

import com.milalia.eptt.android.dpad.DpadPttActivity;

public final class DpadActivity extends DpadPttActivity {
}
