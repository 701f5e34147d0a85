/*
 * Concrete DpadPttActivity subclass that adds no members, so all of its behavior is inherited.
 */
package dpad3;

import com.milalia.eptt.android.dpad.DpadPttActivity;

public final class DpadPttScreen extends DpadPttActivity {
}
