package app.calltask;

import app.call.CallManager;
import app.core.DebugLog;
import app.eventqueue.EventQueue;
import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.core.common.CallManagerState;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.jcommon.TcpTransport;

/**
 * Ad hoc call to a bare user id; type is always 0, and the name comes from the contact list when
 * the id is found.
 */
public final class AdhocCallByIdTask extends EventQueue.QueuedEvent {

	/*
	 * Data members
	 */

	public final CallManager owner;

// -- State data --
	public final int type;
	public final int userId;
	public final String fallbackName;

// == Methods == 
// -- Public methods --
	@Override
	public final void process() {
		final CallManager owner = this.owner;
		/// ```
		/// unless networkState != CallManagerState.OFFLINE and networkInfo.setEnabled(false) then
		///     return err(<OFFLINE_OR_UNREGISTERED_ERR>)
		/// unless protocol.channelId != 0xffff then
		///     return err(<OFFLINE_OR_UNREGISTERED_ERR>)
		/// ```

		DebugLog.debug3(8, "CMI: startAdhocCall type=", this.type, ", userId=", this.userId);

		// Same checks as AdhocCallInviteTask: networkState not OFFLINE, setEnabled(false) true,
		// channelId not 0xFFFF.
		if (owner.networkState != CallManagerState.OFFLINE && ((TcpTransport)owner.networkInfo).setEnabled(false)) {
			if (owner.protocol.uid != 65535) {
				/// ```
				/// (name, rxMessages) <- if contacts.contains(userId) then
				///     member <- contacts.getEntryByUid(userId)
				///     (member.username, member.rxMessages)
				/// else
				///     (fallbackName, true)
				/// ```

				String name = this.fallbackName;
				// Unknown users keep the fallback name and rxMessages true.
				boolean rxMessages = true;
				ContactList contacts = owner.contacts;
				if (contacts != null) {
					ContactList.Entry contactEntry = contacts.getEntryByUid(this.userId);
					if (contactEntry != null) {
						// A found contact replaces the name even with a null username, which then
						// becomes "(null)".
						name = contactEntry.username;
						rxMessages = contactEntry.rxMessages;
					}
				}

				/// ```
				/// name <- name or "(null)"
				/// sendGroupInvite(userId)
				/// ```

				if (name == null) {
					name = "(null)";
				}

				// First and last names are always empty for calls by id.
				CallSession callSession = CallManager.createAdhocSession(owner, this.type, this.userId, name, "", "", rxMessages);
				CallManager.sendGroupInvite(owner, callSession, this.userId);
				return;
			}
		}

		DebugLog.debug0(2, "CMI: Cannot do invite when network offline or unregistered");
		((CallStateHandler)owner.serviceCallback).onError(-1, ErrorCode.NETWORK_OFFLINE, null);
	}

// -- Public constructors --
	public AdhocCallByIdTask(
		final CallManager owner, final int memberId, final String fallbackName
	) {
		this.owner = owner;
		this.type = 0;
		this.userId = memberId;
		this.fallbackName = fallbackName;
	}
}
