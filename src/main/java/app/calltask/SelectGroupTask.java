/*
 * Queued task that copies the chosen group's id into the auto-call tester's targetGroupId, which
 * StartAutoCallTask requires to be above zero. A null group throws when the task is processed.
 */
package app.calltask;

import app.call.CallManager;
import app.eventqueue.EventQueue;
import com.milalia.eptt.core.common.GroupList;

public final class SelectGroupTask extends EventQueue.QueuedEvent {

	/*
	 * Data members
	 */

	public final CallManager owner;

// -- State ref. --
	public final GroupList.Entry group;

// == Methods == 
// -- Public methods --
	@Override 
	public final void process() {
		this.owner.timeoutManager.targetGroupId = this.group.id;
	}

// -- Public constructors --
	public SelectGroupTask(
		final CallManager owner, final GroupList.Entry group
	) {
		this.owner = owner;
		this.group = group;
	}
}
