package app.calltask;

import app.call.CallManager;
import app.eventqueue.EventQueue;
import autocall.AutoCallTester;
import com.milalia.eptt.core.common.AutoCallState;

public final class StartAutoCallTask extends EventQueue.QueuedEvent {

	/*
	 * Data members
	 */

	public final CallManager owner;

// == Methods == 
// -- Public methods --
	@Override
	public final void process() {
		final AutoCallTester autoCallTester = this.owner.timeoutManager;
		// Starts only from DISABLED with a positive target group; otherwise the request is
		// ignored.
		if (autoCallTester.currentState == AutoCallState.DISABLED
		&&  autoCallTester.targetGroupId > 0) {
			// The count resets before the state change.
			autoCallTester.callCount = 0;
			// start up the state machine in the inter-call state after the startup delay
			autoCallTester.changeState(AutoCallState.INTER_CALL, autoCallTester.config.startupDelay);
		}
	}

// -- Public constructors --
	public StartAutoCallTask(
		final CallManager owner
	) {
		this.owner = owner;
	}
}
