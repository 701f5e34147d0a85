/*
 * Runnable with two uses chosen by constructor: kind 0 scrolls a LinearLayoutManager to the
 * fragment's current burst index with an offset, and kind 1 passes an int and a message string to
 * a MessageListener's onError. The two object fields hold different types in each kind.
 */
package app.observers;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.milalia.eptt.android.di.base.BasePlayBackFragment;

import app.audio3.MessageListener;

public final class ScrollRunnable implements Runnable {

    public final int kind;
    public final Object layoutManager;
    public final Object fragment;
    public final int position;

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                LinearLayoutManager manager = (LinearLayoutManager) this.layoutManager;
                BasePlayBackFragment playBackFragment = (BasePlayBackFragment) fragment;
                app.util.CommonUtils.checkNotNullParam(manager, "$it");
                app.util.CommonUtils.checkNotNullParam(playBackFragment, "this$0");
                // The burst index is read when run() executes, not when the runnable is built;
                // position is the offset from the list's start edge.
                manager.scrollToPositionWithOffset(playBackFragment.getCurrentBurstIndex(), this.position);
                return;
            default:
                ((MessageListener) this.layoutManager).onError(this.position, (String) fragment);
        }
    }

    public ScrollRunnable(LinearLayoutManager type, BasePlayBackFragment input, int format) {
        super();
        this.kind = 0;
        this.layoutManager = type;
        this.fragment = input;
        this.position = format;
    }

    /**
     * Here position carries the int passed to onError and the fragment field carries the message
     * string.
     */
    public ScrollRunnable(MessageListener listener, int position, String message) {
        kind = 1;
        layoutManager = listener;
        this.position = position;
        this.fragment = message;
    }
}
