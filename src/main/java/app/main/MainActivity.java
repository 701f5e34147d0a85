/*
 * Activity that adds no members, inheriting all behavior from PttActivity.
 */
package app.main;

import com.milalia.eptt.android.PttActivity;

public final class MainActivity extends PttActivity {
}
