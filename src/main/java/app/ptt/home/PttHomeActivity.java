/*
 * Home activity that adds nothing to PttActivity; all of its behaviour is inherited.
 */
package app.ptt.home;

import com.milalia.eptt.android.PttActivity;

public final class PttHomeActivity extends PttActivity {
}
