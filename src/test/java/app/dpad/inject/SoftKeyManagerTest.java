/*
 * Checks that broadcastNavBar with the CHAT state does two things: it publishes CHAT as the value
 * of stateFlow, and it sends a CHANGE_NAV_BAR broadcast whose left, center and right extras carry
 * the labels Menu, Send and Attach.
 */
package app.dpad.inject;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.milalia.eptt.android.dpad.SoftKeyStates;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The soft-key labels a screen state puts on the keypad phone's navigation bar. */
@RunWith(RobolectricTestRunner.class)
public class SoftKeyManagerTest {

    @Test
    public void stateIsPublishedAndItsLabelsBroadcast() {
        Context context = RuntimeEnvironment.getApplication();
        SoftKeyManager manager = new SoftKeyManager(context);

        manager.broadcastNavBar(SoftKeyStates.CHAT);

        assertEquals(SoftKeyStates.CHAT, manager.stateFlow.getValue());
        List<Intent> sent = Shadows.shadowOf((android.app.Application) context).getBroadcastIntents();
        // Only the most recent broadcast is checked, so any intents the application sent earlier
        // do not affect the result.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.CHANGE_NAV_BAR", last.getAction());
        assertEquals("Menu", last.getStringExtra("left"));
        assertEquals("Send", last.getStringExtra("center"));
        assertEquals("Attach", last.getStringExtra("right"));
    }
}
