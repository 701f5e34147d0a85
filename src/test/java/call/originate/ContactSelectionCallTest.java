package call.originate;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.open;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.audio3.CallInfo;
import app.call.GroupCallTest;
import app.launcher.LauncherActivity;

import com.milalia.eptt.android.fragment.ContactListFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.syscom.eptt.android.R;

import dpad.DpadChannelsTest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * On the phone screens: bob's row tapped on the contact list selects him, and the PTT
 * button (originateCallToSelectedEntries) starts a private call that reaches bob's client, connects
 * and carries alice's voice to bob's speaker; a press during it, max's row tapped, starts no second
 * call. After "Clear selection", bob's and max's rows selected start an ad hoc call that reaches
 * both and carries her voice to both; the row's context menu then blocks calls from bob (his
 * contact entry shows blocked), and its Contact info shows his details, in their colours too,
 * readable on the dialog's own background. As the device turns, the block's confirmation closes;
 * asked again, it blocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningCore.PackageManagerShadow.class)
public class ContactSelectionCallTest {
    @Test
    public void callToTheSelectedContactConnects() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try (RunningCore rc = new RunningCore(r -> r.server.addUser("max", "Max", "M", "CODEM3"))) {
            CoreServiceManager bob = rc.startClient("CODEB2");
            CoreServiceManager max = rc.startClient("CODEM3");
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            TabFragment tabs = (TabFragment) container(controller.get());
            ContactListFragment contacts = open(tabs, ContactListFragment.class);
            RecyclerView list = contacts.binding.itemList;
            await(() -> list.findViewHolderForAdapterPosition(row(contacts, "bob")) != null);
            list.findViewHolderForAdapterPosition(row(contacts, "bob")).itemView.performClick();

            View ptt = tabs.tabBinder.btnPtt;
            AtomicBoolean heard = GroupCallTest.hear(bob);
            ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            RunningCore.awaitClockRunning(() -> connected(rc.core) && connected(bob));
            // the private call carries alice's voice to bob's speaker
            RunningCore.awaitClockRunning(heard::get);
            ptt.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
            RunningCore.awaitClockRunning(() -> !rc.core.callManager.getActiveCalls()[0].isFloorHeld());

            // a press during the call starts no second call: with max's row tapped, PTT takes the
            // floor in bob's call again
            ContactListFragment inCall = open(tabs, ContactListFragment.class);
            await(() -> inCall.binding.itemList.findViewHolderForAdapterPosition(row(inCall, "max")) != null);
            inCall.binding.itemList.findViewHolderForAdapterPosition(row(inCall, "max")).itemView.performClick();
            ptt.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_DOWN, 0, 0, 0));
            RunningCore.awaitClockRunning(() -> connected(rc.core) && rc.core.callManager.getActiveCalls()[0].isFloorHeld());
            ptt.dispatchTouchEvent(MotionEvent.obtain(0, 160, MotionEvent.ACTION_UP, 0, 0, 0));
            assertFalse(max.callManager.hasActiveCalls());
            rc.core.callManager.getActiveCalls()[0].setMode(2);
            RunningCore.awaitClockRunning(() -> !rc.core.callManager.hasActiveCalls() && !bob.callManager.hasActiveCalls());

            // after "Clear selection", bob and max selected: an ad hoc call that reaches both
            ContactListFragment shown = open(tabs, ContactListFragment.class);
            RecyclerView rows = shown.binding.itemList;
            await(() -> rows.findViewHolderForAdapterPosition(row(shown, "max")) != null && rows.findViewHolderForAdapterPosition(row(shown, "bob")) != null);
            rows.findViewHolderForAdapterPosition(row(shown, "bob")).itemView.performClick();
            shadowOf(controller.get()).clickMenuItem(R.id.clear_selection);
            for (String name : new String[] {"bob", "max"}) {
                await(() -> rows.findViewHolderForAdapterPosition(row(shown, name)) != null);
                rows.findViewHolderForAdapterPosition(row(shown, name)).itemView.performClick();
            }
            AtomicBoolean bobHears = GroupCallTest.hear(bob), maxHears = GroupCallTest.hear(max);
            ptt.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_DOWN, 0, 0, 0));
            RunningCore.awaitClockRunning(() -> connected(rc.core) && connected(bob) && connected(max));
            // alice's held PTT takes the floor: both hear her
            RunningCore.awaitClockRunning(() -> bobHears.get() && maxHears.get());
            ptt.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 0, 0, 0));
            rc.core.callManager.getActiveCalls()[0].setMode(2);
            RunningCore.awaitClockRunning(() -> !rc.core.callManager.hasActiveCalls());

            // The row's context menu blocks calls from bob once confirmed
            ContactListFragment idle = open(tabs, ContactListFragment.class);
            shadowOf(controller.get()).clickMenuItem(R.id.clear_selection);
            await(() -> idle.binding.itemList.findViewHolderForAdapterPosition(row(idle, "bob")) != null);
            DpadChannelsTest.contextMenuItem(idle.binding.itemList.findViewHolderForAdapterPosition(row(idle, "bob")).itemView, R.id.block_calls);
            await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("TAG_BLOCK_CONTACT_OR_GROUP") != null);
            // the device turns while the confirmation shows: the recreated screen drops it, and
            // the block asked again is confirmed
            controller.recreate();
            await(() -> container(controller.get()) instanceof TabFragment && TabScreensOpenTest.isShown(container(controller.get())));
            await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("TAG_BLOCK_CONTACT_OR_GROUP") == null);
            ContactListFragment turned = open((TabFragment) container(controller.get()), ContactListFragment.class);
            await(() -> turned.binding.itemList.findViewHolderForAdapterPosition(row(turned, "bob")) != null);
            DpadChannelsTest.contextMenuItem(turned.binding.itemList.findViewHolderForAdapterPosition(row(turned, "bob")).itemView, R.id.block_calls);
            await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("TAG_BLOCK_CONTACT_OR_GROUP") != null);
            DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("TAG_BLOCK_CONTACT_OR_GROUP");
            ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> rc.core.coreSession.listCache.contacts.getEntry("bob").blocked);

            DpadChannelsTest.contextMenuItem(turned.binding.itemList.findViewHolderForAdapterPosition(row(turned, "bob")).itemView, R.id.contact_info);
            await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("CONTACT_INFO") != null);
            TextView info = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("CONTACT_INFO")).getDialog().findViewById(R.id.info);
            View card = (View) info.getParent();
            assertTrue(card.getBackground() instanceof ColorDrawable);
            int under = ((ColorDrawable) card.getBackground()).getColor();
            assertTrue(ColorUtils.calculateContrast(info.getCurrentTextColor(), under) >= 3.0);
            for (ForegroundColorSpan colored : ((Spanned) info.getText()).getSpans(0, info.length(), ForegroundColorSpan.class)) {
                assertTrue(ColorUtils.calculateContrast(colored.getForegroundColor(), under) >= 3.0);
            }
            controller.pause().stop().destroy();
        }
    }

    /** The position of the contact's row. */
    public static int row(ContactListFragment contacts, String name) {
        for (int i = 0; i < contacts.viewAdapter.getEntries().size(); i++) {
            if (name.equals(contacts.viewAdapter.getEntries().get(i).contactEntry.username)) return i;
        }
        return -1;
    }

    private static boolean connected(CoreServiceManager core) {
        CallInfo[] calls = core.callManager.getActiveCalls();
        return calls != null && calls.length == 1 && calls[0].getCallState() == 3;
    }
}
