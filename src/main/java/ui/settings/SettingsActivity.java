/*
 * Activity type that adds no members beyond PttActivity.
 */
package ui.settings;

import com.milalia.eptt.android.PttActivity;

public final class SettingsActivity extends PttActivity {
}
