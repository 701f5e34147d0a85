/*
 * Gives the shared PttActivity a final concrete class that adds no members.
 */
package app.activity4;

import com.milalia.eptt.android.PttActivity;

public final class DefaultPttActivity extends PttActivity {
}
