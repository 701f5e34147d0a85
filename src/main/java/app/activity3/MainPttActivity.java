/*
 * Final subclass that adds nothing of its own and inherits all behavior from PttActivity.
 */
package app.activity3;

import com.milalia.eptt.android.PttActivity;

public final class MainPttActivity extends PttActivity {
}
