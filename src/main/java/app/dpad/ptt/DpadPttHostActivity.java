package app.dpad.ptt;

import com.milalia.eptt.android.dpad.DpadPttActivity;

/**
 * Concrete D-pad PTT activity.
 */
public final class DpadPttHostActivity extends DpadPttActivity {
}
