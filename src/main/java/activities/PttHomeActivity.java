/*
 * Declares a final subclass of PttActivity that adds no members.
 */
package activities;

import com.milalia.eptt.android.PttActivity;

public final class PttHomeActivity extends PttActivity {
}
