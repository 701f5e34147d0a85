/*
 * Keeps the current soft-key state and tells the system navigation bar which labels to show. The
 * constructor resolves a fixed label table from string resources, one left/center/right menu per
 * state. broadcastNavBar records the state in stateFlow, looks up that state's labels and sends
 * them in a broadcast; setSoftKeyState only records the state. Observers read the current state
 * from stateFlow, which starts at DEFAULT.
 */
package app.dpad.inject;

import android.content.Context;
import android.content.Intent;

import com.milalia.eptt.android.dpad.SoftKeyStates;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import kotlinx.coroutines.flow.MutableStateFlow;

import app.layout.AppUtils;
import app.util.CommonUtils;

public final class SoftKeyManager implements SoftKeyController {

	/**
	 * Holds the most recent state passed to setSoftKeyState or broadcastNavBar; starts at DEFAULT
	 * before any call.
	 */
	public final MutableStateFlow<SoftKeyStates> stateFlow;

	public final Context context;

	/**
	 * Maps each of the ten listed states to its labels; linkedMapOf keeps the insertion order,
	 * SCROLL first and EMAIL_SUPPORT last. Assigning a new map changes what broadcastNavBar sends.
	 */
	public LinkedHashMap menusByState;

	public SoftKeyManager(Context context) {
		this.context = context;
		this.stateFlow = AppUtils.createStateFlow(SoftKeyStates.DEFAULT);
		// Labels are read from the context once, here, so they reflect the resources in effect at
		// construction and are not re-read later.
		Pair[] pairArgs = new Pair[10];

		SoftKeyStates softKeyStates = SoftKeyStates.SCROLL;
		String leftMenu = context.getString(R.string.soft_key_menu);
		String centerMenu = context.getString(R.string.soft_key_new);
		String rightMenu = context.getString(R.string.soft_key_jump);

		pairArgs[0] = new Pair(softKeyStates, new SoftKeyMenu(leftMenu, centerMenu, rightMenu));

		softKeyStates = SoftKeyStates.CHAT;
		leftMenu = context.getString(R.string.soft_key_menu);
		centerMenu = context.getString(R.string.soft_key_send);
		rightMenu = context.getString(R.string.attach);

		pairArgs[1] = new Pair(softKeyStates, new SoftKeyMenu(leftMenu, centerMenu, rightMenu));

		softKeyStates = SoftKeyStates.ATTACHMENT;
		// ATTACHMENT is the only entry whose left key uses R.string.empty instead of the menu
		// label.
		leftMenu = context.getString(R.string.empty);
		centerMenu = context.getString(R.string.ok);
		rightMenu = context.getString(R.string.camera);

		pairArgs[2] = new Pair(softKeyStates, new SoftKeyMenu(leftMenu, centerMenu, rightMenu));

		softKeyStates = SoftKeyStates.REFRESH_PRESENCE;
		leftMenu = context.getString(R.string.soft_key_menu);
		centerMenu = context.getString(R.string.empty);
		rightMenu = context.getString(R.string.refresh_presence);

		pairArgs[3] = new Pair(softKeyStates, new SoftKeyMenu(leftMenu, centerMenu, rightMenu));

		softKeyStates = SoftKeyStates.SHOW_ACTIVE_CHANNELS;
		leftMenu = context.getString(R.string.soft_key_menu);
		centerMenu = context.getString(R.string.empty);
		rightMenu = context.getString(R.string.active_channels);

		pairArgs[4] = new Pair(softKeyStates, new SoftKeyMenu(leftMenu, centerMenu, rightMenu));

		softKeyStates = SoftKeyStates.SHOW_ALL_CHANNELS;
		leftMenu = context.getString(R.string.soft_key_menu);
		centerMenu = context.getString(R.string.empty);
		rightMenu = context.getString(R.string.all_channels);

		pairArgs[5] = new Pair(softKeyStates, new SoftKeyMenu(leftMenu, centerMenu, rightMenu));

		softKeyStates = SoftKeyStates.DEFAULT;
		leftMenu = context.getString(R.string.soft_key_menu);
		centerMenu = context.getString(R.string.empty);
		rightMenu = context.getString(R.string.empty);

		pairArgs[6] = new Pair(softKeyStates, new SoftKeyMenu(leftMenu, centerMenu, rightMenu));

		softKeyStates = SoftKeyStates.SEND_MESSAGE;
		leftMenu = context.getString(R.string.soft_key_menu);
		centerMenu = context.getString(R.string.empty);
		rightMenu = context.getString(R.string.message_soft_key);

		pairArgs[7] = new Pair(softKeyStates, new SoftKeyMenu(leftMenu, centerMenu, rightMenu));

		softKeyStates = SoftKeyStates.ACTIVATE;
		leftMenu = context.getString(R.string.soft_key_menu);
		centerMenu = context.getString(R.string.activate);
		rightMenu = context.getString(R.string.imei);

		pairArgs[8] = new Pair(softKeyStates, new SoftKeyMenu(leftMenu, centerMenu, rightMenu));

		softKeyStates = SoftKeyStates.EMAIL_SUPPORT;
		leftMenu = context.getString(R.string.soft_key_menu);
		centerMenu = context.getString(R.string.empty);
		rightMenu = context.getString(R.string.soft_key_send);

		pairArgs[9] = new Pair(softKeyStates, new SoftKeyMenu(leftMenu, centerMenu, rightMenu));

		// The array holds exactly ten pairs, so every slot must be filled above; a null slot would
		// break map creation.
		this.menusByState = MapsKt.linkedMapOf(pairArgs);
	}


	public void broadcastNavBar(
			SoftKeyStates softKey) {
		// The state is set before the lookup, so stateFlow changes even if the lookup below
		// throws.
		CommonUtils.checkNotNullParam(softKey, "softKey");
		this.setSoftKeyState(softKey);
		// getValue throws NoSuchElementException for a state with no entry. For example, CHAT
		// yields the soft_key_menu, soft_key_send and attach strings.
		SoftKeyMenu menu = (SoftKeyMenu) MapsKt.getValue(menusByState, softKey);
		// The labels are sent as the "left", "center" and "right" string extras of a
		// CHANGE_NAV_BAR broadcast; the receiver must read those exact keys.
		Intent intent = new Intent("android.intent.action.CHANGE_NAV_BAR");
		intent.putExtra("left", menu.leftMenu);
		intent.putExtra("center", menu.centerMenu);
		intent.putExtra("right", menu.rightMenu);
		context.sendBroadcast(intent);
	}

	public void setSoftKeyState(
			SoftKeyStates softState) {
		CommonUtils.checkNotNullParam(softState, "softState");
		Debugger.i("DPSKM", CommonUtils.formatString("setSoftKeyState : soft key state ", softState));
		// Only updates the flow and logs the change; no broadcast is sent, so the navigation bar
		// keeps its previous labels.
		this.stateFlow.setValue(softState);
	}
}
