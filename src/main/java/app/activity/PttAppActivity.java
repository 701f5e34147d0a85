/*
 * Declares a final activity that adds nothing to its PttActivity parent.
 */
package app.activity;

import com.milalia.eptt.android.PttActivity;

public final class PttAppActivity extends PttActivity {
}
