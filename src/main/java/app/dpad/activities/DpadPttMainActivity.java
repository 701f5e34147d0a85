/*
 * Adds no members; all behaviour comes from DpadPttActivity.
 */
package app.dpad.activities;

import com.milalia.eptt.android.dpad.DpadPttActivity;

public final class DpadPttMainActivity extends DpadPttActivity {
}
