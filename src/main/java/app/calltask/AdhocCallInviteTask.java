package app.calltask;

import app.call.CallManager;
import app.core.DebugLog;
import app.eventqueue.EventQueue;
import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.core.common.CallManagerState;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.jcommon.TcpTransport;

/**
 * Starts an ad hoc call to a list entry, taking id and names by entry type, then sends a group
 * invite.
 */
public final class AdhocCallInviteTask extends EventQueue.QueuedEvent {

	/*
	 * Data members
	 */

	public final CallManager owner;

// -- State data --
	public final List.Entry entry;
	public final int type;

// == Methods == 

// -- Public methods --
	@Override
	public final void process() {
		final CallManager owner = this.owner;

		/// ```
		/// entry <- opt / err(<no valid entry>)
		/// ```

		final List.Entry entry = this.entry;
		// A null entry is reported as error 15 with call id -1 before any network check.
		if (entry == null) {
			DebugLog.debug1(2, "CMI: cannot initiate adhoc call to null List.Entry, type=", type);
			((CallStateHandler)owner.serviceCallback).onError(-1, ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE, "Null List.Entry");
			return;
		}

		DebugLog.debug3(8, "CMI: startAdhocCall type=", type, ", userId=", entry.id);

		/// ```
		/// unless networkState != CallManagerState.OFFLINE and networkInfo.setEnabled(false) then
		///     return err(<OFFLINE_OR_UNREGISTERED_ERR>)
		/// unless protocol.channelId != 0xffff then
		///     return err(<OFFLINE_OR_UNREGISTERED_ERR>)
		/// ```

		if (owner.networkState != CallManagerState.OFFLINE && ((TcpTransport)owner.networkInfo).setEnabled(false)) {
			// Reached only if networkState is not OFFLINE and setEnabled(false) returned true; channelId
			// 0xFFFF falls through to NETWORK_OFFLINE.
			if (owner.protocol.uid != 65535) {
				List.Entry member = entry;
				int id = entry.id;
				String firstName = "";
				String lastName = "";
				boolean rxMessages = false;

				/// ```
				/// if (entry is ContactList.Entry) then
				///     member <- contacts.getEntryByUid(id) or entry
				///     firstName <- member.firstName
				///     lastName <- member.lastName
				///     rxMessages <- member.rxMessages
				/// else if (entry is GroupMemberList.Entry) then
				///     id <- entry.userId
				///     firstName <- entry.firstName
				///     lastName <- entry.lastName
				/// else
				///     return err(<no valid entry>)
				/// ```

				/// Ensure we have a valid Entry.
				if (entry instanceof ContactList.Entry) {
					// Prefer the matching entry of the current contact list
					ContactList contacts = owner.contacts;
					// Without a contact list the passed entry is used; a uid miss also falls back
					// to it.
					if (contacts != null) {
						member = contacts.getEntryByUid(id);
						if (member == null) {
							member = entry;
						}
					}

					ContactList.Entry contactEntry = (ContactList.Entry)member;
					firstName = contactEntry.firstName;
					lastName = contactEntry.lastName;
					rxMessages = contactEntry.rxMessages;
				} else if (entry instanceof GroupMemberList.Entry) {
					// member still equals entry here, so this cast matches the instanceof test; id
					// switches to userId.
					GroupMemberList.Entry memberEntry = (GroupMemberList.Entry)member;
					id = memberEntry.userId;
					firstName = memberEntry.firstName;
					lastName = memberEntry.lastName;
				} else {
					// Any other Entry subclass is rejected with ORIGINATE_ADHOC_CALL_FAILURE.
					DebugLog.debug1(2, "CMI: cannot initiate adhoc call to List.Entry type ", entry.getClass().toString());
					((CallStateHandler)owner.serviceCallback).onError(-1, ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE, "Bad List.Entry");
					return;
				}

				/// ```
				/// fqname <- member.getFullyQualifiedName() or "(null)"
				/// callSession.rxMessages <- member.rxMessages
				/// sendGroupInvite(id)
				/// ```

				if (!(entry instanceof ContactList.Entry)) {
					// Entries that are not contacts always get rxMessages true.
					rxMessages = true;
				}

				String fqname = member.getFullyQualifiedName();
				// A missing qualified name is sent as the literal "(null)".
				if (fqname == null) {
					fqname = "(null)";
				}

				CallSession callSession = CallManager.createAdhocSession(owner, type, id, fqname, firstName, lastName, rxMessages);
				// Contacts also have the member's rxMessages written onto the session after
				// creation.
				if (member instanceof ContactList.Entry) {
					callSession.rxMessages = ((ContactList.Entry)member).rxMessages;
				}

				CallManager.sendGroupInvite(owner, callSession, id);
				return;
			}
		}

		// Shared exit for both offline checks: NETWORK_OFFLINE with call id -1.
		DebugLog.debug0(2, "CMI: Cannot do invite when network offline or unregistered");
		((CallStateHandler)owner.serviceCallback).onError(-1, ErrorCode.NETWORK_OFFLINE, null);
	}

// -- Public constructors --
	public AdhocCallInviteTask(
		final CallManager owner, final List.Entry entry, final int type
	) {
		this.owner = owner;
		this.entry = entry;
		this.type = type;
	}
}
