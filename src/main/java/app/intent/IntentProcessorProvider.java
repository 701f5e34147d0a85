/*
 * Hands out a new IntentProcessor on every get call, through one shared provider held in
 * InstanceHolder.
 */
package app.intent;

import javax.inject.Provider;

public final class IntentProcessorProvider implements Provider {
	@Override
    public final Object get() {
		return new IntentProcessor();
	}

	public static final class InstanceHolder {
		public static final IntentProcessorProvider INSTANCE = new IntentProcessorProvider();
	}
}
