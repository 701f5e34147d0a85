package app.dpad.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The D-pad key mapping: which keys a device consumes, and the back key's listener. */
@RunWith(RobolectricTestRunner.class)
public class DpadDeviceKeysTest {
    private final kotlinx.coroutines.CoroutineScope scope =
            CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined());

    @Test
    public void deviceKeysAreConsumedAsTheDeviceMapsThem() {
        Xp3Device device = new Xp3Device();
        // the call key answers on this device, menu is always consumed, plain arrows are not
        assertTrue(device.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL), scope, null));
        assertTrue(device.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU), scope, null));
        assertFalse(device.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP), scope, null));
        assertFalse(device.onKeyEvent(null, scope, null));
    }

    @Test
    public void backGoesToItsListenerOnlyWhenOneIsSet() {
        Xp3Device device = new Xp3Device();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(device.onKeyEvent(back, scope, null));
        boolean[] seen = new boolean[1];
        device.setBackListener(down -> seen[0] = down);
        assertTrue(device.onKeyEvent(back, scope, null));
        assertEquals(true, seen[0]);
        // a release reaches the listener as a release
        device.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), scope, null);
        assertEquals(false, seen[0]);
    }
}
