/*
 * Final subclass of PttActivity that adds no behavior of its own.
 */
package app.ptt3;

import com.milalia.eptt.android.PttActivity;

public final class DefaultPttActivity extends PttActivity {
}
