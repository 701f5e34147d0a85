/*
 * Builds an ad hoc call invite for the given contacts and submits it as a transaction. It checks
 * network state, the contact list and the entry count, then builds a CallSession with the local
 * user at slot 0 and one participant per contact, plus matching history participants. Each contact
 * is resolved to its contact list index, and any entry that cannot be resolved aborts the invite.
 * The indexes are packed into the packet, the session is added to invites, the sequence advances
 * and the manager moves from IDLE to ACTIVE.
 */
package app.call;

import app.calltask.CallSession;
import app.core2.CoreManager;
import app.core.DebugLog;
import app.eventqueue.EventQueue;
import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.CallManagerState;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.jcommon.TcpTransport;

import java.util.ArrayList;

public final class StartAdhocCallTask extends EventQueue.QueuedEvent
{
	public final CallManager manager;
	public final ContactList.Entry[] entries;

	@Override
	public final void process()
	{
		DebugLog.debug1(8, "CMI: startAdhocCall count=", this.entries.length);
		// Refused when networkState is OFFLINE, setEnabled(false) returns false, or uid is 65535.
		if (this.manager.networkState == CallManagerState.OFFLINE || !((TcpTransport)this.manager.networkInfo).setEnabled(false) || this.manager.protocol.uid == 65535 ) {
			DebugLog.debug0(2, "CMI: Cannot do invite when network offline or unregistered");
			((CallStateHandler)this.manager.serviceCallback).onError(-1, ErrorCode.NETWORK_OFFLINE, null);
			return;
		}
		if (this.manager.contacts == null) {
			DebugLog.debug0(1, "CMI: contact list null");
			((CallStateHandler)this.manager.serviceCallback).onError(-1, ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE, "No contact list");
			return;
		}
		if (this.entries.length > 127) {
			DebugLog.debug0(1, "CMI: too many contacts");
			((CallStateHandler)this.manager.serviceCallback).onError(-1, ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE, "Too many contacts");
			return;
		}
		CallSession call = new CallSession();
		// One extra slot holds the local user at index 0.
		call.participants = new Participant[this.entries.length + 1];
		call.adhoc = true;
		call.active = true;
		call.title = "Adhoc";
		call.mode = this.manager.myUserId;
		call.callHistEntry = new CallHistEntry();
		call.callHistEntry.timestamp = System.currentTimeMillis() / 1000L;
		call.callHistEntry.callType = 0;
		call.callHistEntry.mobileOriginated = true;
		call.callHistEntry.missed = false;
		call.callHistEntry.originator = new CallHistEntry.Participant(this.manager.myUserId, this.manager.myName, this.manager.myFirstName, this.manager.myLastName);
		call.callHistEntry.participants = new ArrayList<CallHistEntry.Participant>(this.entries.length + 1);
		int[] indexes = new int[this.entries.length];
		// ocount is the next free participant slot. Because any unresolved entry returns, the loop
		// ends with ocount at entries.length + 1 and every slot of indexes filled.
		int ocount = 1;
		call.participants[0] = new Participant();
		call.participants[0].index = 0;
		call.participants[0].name = this.manager.myName;
		call.participants[0].userId = this.manager.myUserId;
		call.participants[0].firstName = this.manager.myFirstName;
		call.participants[0].lastName = this.manager.myLastName;
		call.participants[0].state = Participant.State.JOINED;
		call.callHistEntry.participants.add(new CallHistEntry.Participant(call.participants[0].userId, call.participants[0].name, call.participants[0].firstName, call.participants[0].lastName));
		call.myIndex = 0;
		for (int i = 0; i < this.entries.length; ++i) {
			// A null entry maps to -1, so it takes the abort branch below.
			int idx = (this.entries[i] == null) ? -1 : this.manager.contacts.getIndex(this.entries[i].id);
			if (idx >= 0) {
				ContactList.Entry contact = this.manager.contacts.getEntry(idx);
				if (contact.rxMessages) {
					call.rxMessages = true;
				}
				call.participants[ocount] = new Participant();
				call.participants[ocount].index = ocount;
				call.participants[ocount].name = contact.username;
				call.participants[ocount].userId = contact.id;
				call.participants[ocount].firstName = contact.firstName;
				call.participants[ocount].lastName = contact.lastName;
				call.participants[ocount].state = Participant.State.WAITING_FOR_ANSWER;
				call.callHistEntry.participants.add(new CallHistEntry.Participant(call.participants[ocount].userId, call.participants[ocount].name, call.participants[ocount].firstName, call.participants[ocount].lastName));
				indexes[i] = idx;
				++ocount;
			}
			else {
				String name = (this.entries[i] == null) ? "(null)" : this.entries[i].username;
				DebugLog.debug2(32, "CMI: Could not find contact ", name, " in contact list");
				((CallStateHandler)this.manager.serviceCallback).onError(-1, ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE, "Could not find contact: " + name);
				return;
			}
		}
		final Packet packet = new Packet();
		packet.pack8(51);
		packet.pack8(this.manager.sequence);
		packet.pack16(this.manager.protocol.uid);
		packet.pack8(8);
		packet.pack8(52);
		packet.pack8(0);
		packet.pack32(0);
		packet.pack16(this.manager.contacts.version);
		// Length byte covers the two bytes that follow plus the packed indexes rounded up to whole
		// bytes; 3 contacts give (30+7)/8+2 = 6.
		packet.pack8((indexes.length * 10 + 7) / 8 + 2);
		packet.pack8(6);
		packet.pack8(indexes.length);
		// contact indexes are packed as consecutive 10-bit values
		int bitOffset = 0;
		int pending = 0;
		// Each branch writes the bits that complete the current byte and keeps the remainder in
		// pending. Four indexes (40 bits) fill exactly five bytes and bring bitOffset back to 0.
		for (int i = 0; i < indexes.length; ++i) {
			int index = indexes[i];
			if (bitOffset == 0) {
				packet.pack8(index >> 2 & 0xff);
				pending = index << 6 & 0xc0;
			}
			else if (bitOffset == 2) {
				packet.pack8(pending | index >> 4 & 0x3f);
				pending = index << 4 & 0xf0;
			}
			else if (bitOffset == 4) {
				packet.pack8(pending | index >> 6 & 0xf);
				pending = index << 2 & 0xfc;
			}
			else {
				// At offset 6, pending already holds 6 bits, so the top 2 bits of the index finish
				// that byte and its low 8 bits form a whole byte.
				pending |= index >> 8 & 3;
				packet.pack8(pending);
				packet.pack8(index & 0xff);
			}
			// bitOffset cycles 0, 2, 4, 6: the number of leftover bits in pending after this
			// index.
			bitOffset = (bitOffset + 2) % 8;
		}
		if (bitOffset != 0) {
			packet.pack8(pending);
		}
		packet.pack8(2);
		packet.pack8(38);
		packet.pack8(0);
		if (this.manager.registered) {
			this.manager.protocol.writeReset(packet);
		}
		call.sequence = this.manager.sequence;
		call.transactionId = this.manager.transactions.submitTransaction(packet);
		// A negative transaction id aborts before the session is added to invites and before the
		// sequence advances.
		if (call.transactionId < 0) {
			((CallStateHandler)this.manager.serviceCallback).onError(-1, ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE, "Offline");
			return;
		}
		// Changes to invites are made while holding the lock on the list itself.
		synchronized (this.manager.invites) {
			this.manager.invites.add(call);
		}
		this.manager.sequence = (this.manager.sequence + 1) % 256;
		// Listeners are notified only on the change from IDLE to ACTIVE.
		if (this.manager.networkState == CallManagerState.IDLE) {
			this.manager.networkState = CallManagerState.ACTIVE;
			if (this.manager.serviceCallback != null) {
				((CallStateHandler)this.manager.serviceCallback).onStateChanged(this.manager.networkState);
			}
			((CoreManager.CallStateListener)this.manager.stateListener).onCallStateChange(this.manager.networkState);
		}
	}

	public StartAdhocCallTask(CallManager manager, ContactList.Entry[] entries)
	{
		this.manager = manager;
		this.entries = entries;
	}
}
