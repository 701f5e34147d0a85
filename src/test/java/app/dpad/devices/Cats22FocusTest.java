package app.dpad.devices;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syscom.eptt.android.R;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** On a device without touch, the arrow keys walk the focus through a screen's views. */
@RunWith(RobolectricTestRunner.class)
public class Cats22FocusTest {
    private final kotlinx.coroutines.CoroutineScope scope =
            CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined());

    @Test
    public void downMovesFromTheCodeFieldToTheActivateButtonOnPress() {
        // The app's start (an activity was created) runs its key-store task within this test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        EditText code = new EditText(activity);
        code.setId(R.id.activationCodeEditText);
        Button activate = new Button(activity);
        activate.setId(R.id.provisionButton);
        activate.setFocusableInTouchMode(true);
        layout.addView(code);
        layout.addView(activate);
        activity.setContentView(layout);

        Cats22Device device = new Cats22Device();
        device.activity = activity;
        code.requestFocus();

        // the release of the key is consumed too, but only the press moves the focus
        assertTrue(device.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN), scope, code));
        assertTrue(code.hasFocus());
        assertTrue(device.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN), scope, code));
        assertTrue(activate.hasFocus());
        // down from the button names the free-trial link, absent here: consumed, focus stays
        assertTrue(device.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN), scope, activate));
        assertTrue(activate.hasFocus());
        // left and right never move the focus on this device
        assertFalse(device.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT), scope, activate));
    }
}
