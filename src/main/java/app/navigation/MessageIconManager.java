/*
 * Implements MessageIconProvider with a CallbackRegistry of IconListener objects created once per
 * instance and returned by getIconFlow; it also holds the message manager listener it was built
 * with.
 */
package app.navigation;

import com.milalia.eptt.android.sdklisteners.MessageManagerEventListener;

import kotlinx.coroutines.Job;

import util.CallbackRegistry;

public final class MessageIconManager implements MessageIconProvider {

    public final MessageManagerEventListener messageManagerListener;

    public final CallbackRegistry<IconListener> iconFlow;

    public Job job;

    @Override
    public CallbackRegistry<IconListener> getIconFlow() {
        return this.iconFlow;
    }

    public MessageIconManager(MessageManagerEventListener messageManagerEventListener) {
        this.messageManagerListener = messageManagerEventListener;
        this.iconFlow = new CallbackRegistry<IconListener>();
    }
}
