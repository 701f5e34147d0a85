/*
 * Concrete activity that takes all of its behaviour from DpadPttActivity and adds no members.
 */
package app.dpad4;

import com.milalia.eptt.android.dpad.DpadPttActivity;

public final class DpadPttScreenActivity extends DpadPttActivity {
}
