/*
 * An activity that takes all its behavior, unchanged, from DpadPttActivity.
 */
package app.dpad7;

import com.milalia.eptt.android.dpad.DpadPttActivity;

public final class DpadPttHost extends DpadPttActivity {}
