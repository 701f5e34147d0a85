/*
 * Main activity whose behaviour comes entirely from PttActivity.
 */
package app.main2;

import com.milalia.eptt.android.PttActivity;

public final class MainActivity extends PttActivity {
}
