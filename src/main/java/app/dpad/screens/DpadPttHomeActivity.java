/*
 * A subclass with no members of its own, behaving exactly as DpadPttActivity.
 */
package app.dpad.screens;

import com.milalia.eptt.android.dpad.DpadPttActivity;

public final class DpadPttHomeActivity extends DpadPttActivity {
}
