/*
 * Adds nothing to PttActivity; all of this activity's behaviour is inherited from it.
 */
package app.launcher;

import com.milalia.eptt.android.PttActivity;

public final class LauncherActivity extends PttActivity {
}
