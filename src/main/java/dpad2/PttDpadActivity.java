/*
 * Concrete activity that uses DpadPttActivity behaviour unchanged.
 */
package dpad2;

import com.milalia.eptt.android.dpad.DpadPttActivity;

public final class PttDpadActivity extends DpadPttActivity {
}
