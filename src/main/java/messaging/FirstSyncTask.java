package messaging;

import app.core.DebugLog;
import app.eventqueue.EventQueue;

/**
 * Fetches the message list again from the newest mid the observer holds, for a sync asked for
 * while the first message list fetch was under way.
 */
public final class FirstSyncTask extends EventQueue.QueuedEvent {
  public final MessageManager manager;

  public FirstSyncTask(MessageManager manager) {
    this.manager = manager;
  }

  @Override
  public final void process() {
    DebugLog.debug0(8, "MM: first sync: fetch message list");
    manager.syncRequested = false;
    manager.requestMessageList(manager.listener.getLatestMid());
  }
}
