/*
 * Queued task that logs and then puts the owner's auto-call tester into DISABLED through
 * enterState. DISABLED is the state StartAutoCallTask requires before it will start a new run.
 */
package app.calltask;

import app.call.CallManager;
import app.core.DebugLog;
import app.eventqueue.EventQueue;
import autocall.AutoCallTester;
import com.milalia.eptt.core.common.AutoCallState;

public final class StopAutoCallTask extends EventQueue.QueuedEvent {

	/*
	 * Data members
	 */

	public final CallManager owner;

// == Methods == 
// -- Public methods -- 
	@Override
	public final void process() {
		final AutoCallTester autoCallTester = this.owner.timeoutManager;
		DebugLog.debug1(8, "ACT", " Stop AutoCallTester");
		autoCallTester.enterState(AutoCallState.DISABLED); // Stop the AutoCall feature
	}

// -- Public constructors --
	public StopAutoCallTask(
		final CallManager owner
	) {
		this.owner = owner;
	}
}
