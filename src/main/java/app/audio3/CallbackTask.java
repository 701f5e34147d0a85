/*
 * Defers one of two callbacks as a Runnable and carries three untyped arguments whose meaning
 * depends on kind. Kind 0 builds an ESChatBleManagerError from a throwable, an error type and the
 * manager's previousDevice, then hands it to the manager's errorListener. Any other kind reports
 * deleted message ids for a batch's cid to a MessageListener.
 */
package app.audio3;

import app.core3.MessageDatabase;
import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.android.service.ESChatBleManagerError;

public final class CallbackTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public CallbackTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        Object a = first;
        Object b = second;
        Object c = third;
        int k = kind;
        // The arguments are cast to the types the kind expects, so a wrong argument throws
        // ClassCastException only when the task runs.
        switch (k) {
            case 0:{
                    ESChatBleManager m = (ESChatBleManager) a;
                    Throwable error = (Throwable) b;
                    ESChatBleManagerError.Type type = (ESChatBleManagerError.Type) c;
                    m.errorListener.invoke(new ESChatBleManagerError(error, type, m.previousDevice));
                }
                return;
            default:{
                    MessageListener m = (MessageListener) a;
                    MessageDatabase.ContextBatch batch = (MessageDatabase.ContextBatch) b;
                    long[] mids = (long[]) c;
                    m.onMidsDeleted(batch.cid, mids);
                }
                return;
        }
    }
}
