/*
 * Concrete launcher activity; all behavior is inherited from DpadPttActivity.
 */
package app.dpad.activity;

import com.milalia.eptt.android.dpad.DpadPttActivity;

public final class DpadPttMainActivity extends DpadPttActivity {
}
