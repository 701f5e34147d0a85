/*
 * Feeds raw report bytes to PrymePttDevice and records each PTT callback as a letter, P for press
 * and R for release, so one string comparison checks both the events and their order.
 */
package device.pryme;

import static org.junit.Assert.assertEquals;

import app.privaren.KeyEventRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reports from a connected Pryme LE button reach the PTT listener as presses and releases. */
@RunWith(RobolectricTestRunner.class)
public class PrymePttDeviceTest {
    /**
     * JUnit builds a fresh test instance for each test method, so every test starts with an empty
     * record.
     */
    private final StringBuilder events = new StringBuilder();

    private final KeyEventRegistry.PttListener listener = new KeyEventRegistry.PttListener() {
        @Override
        public void onPress() {
            events.append('P');
        }

        @Override
        public void onRelease() {
            events.append('R');
        }
    };

    @Test
    public void keyBitPressesOnceAndReleases() {
        PrymePttDevice button = new PrymePttDevice();
        button.registerPttListener(listener);
        button.onDataReceived(new byte[] {0x01});
        // 0x03 keeps bit 0 set while bit 1 changes, so no second press may follow; 0x02 then
        // clears bit 0 and releases.
        button.onDataReceived(new byte[] {0x03});
        button.onDataReceived(new byte[] {0x02});
        assertEquals("PR", events.toString());
    }

    @Test
    public void pressSoonAfterTheLastIsLockedOut() {
        PrymePttDevice button = new PrymePttDevice();
        button.registerPttListener(listener);
        button.onDataReceived(new byte[] {0x01});
        button.onDataReceived(new byte[] {0x00});
        button.onDataReceived(new byte[] {0x01});
        assertEquals("PR", events.toString());
    }
}
