package app.activity2;

import com.milalia.eptt.android.PttActivity;

/**
 * An activity that is just an extension of the root PttActivity.
 */
public final class PttMainActivity extends PttActivity {
}
