/*
 * Final activity that adds no members and inherits all behaviour from PttActivity.
 */
package app.ptt2;

import com.milalia.eptt.android.PttActivity;

public final class MainPttActivity extends PttActivity {
}
