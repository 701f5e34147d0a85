/*
 * Receives messaging callbacks, updates the message database and the metadata caches held by the
 * message manager, then posts one runnable per listener to a Handler on the service looper. Each
 * callback copies the listener set to an array under its lock, and delivery loops over that copy.
 * Status batches and metadata lists are handled in tasks posted to the same handler, so their
 * database work runs on the looper thread in arrival order. A metadata list marked as having more
 * requests the next list from the latest mid. The first final list sets firstRx and purges once.
 */
package app.audio3;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.util.LongSparseArray;

import app.core3.MessageDatabase;
import app.privaren.KeyEventMetaData;
import app.listener.MessageEvents;
import app.observers.ActionRunnable;
import app.observers.DispatchRunnable;
import app.observers.ScrollRunnable;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.Message;
import com.milalia.eptt.core.common.MessageDeliveryStatus;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageStatusMetaData;
import com.milalia.eptt.core.common.MessagingResult;
import com.milalia.eptt.core.common.MessagingTransactionType;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MessageEventDispatcher implements MessageEvents.Listener {

	private static final String LOG_TAG = "MMO";

	public final Handler handler;
	public final ListenerSet<MessageListener> listeners;
	/**
	 * Stays null until a list must be requested; it is then taken from the core session's message
	 * manager and cast to messaging.MessageManager to call requestMessageList.
	 */
	public MessageEvents events;

	public final CoreServiceManager service;
	public final MessageManager cache;
	public final MessageDatabase database;

	public MessageEventDispatcher(CoreServiceManager serviceManager, MessageManager messageManager, MessageDatabase messageDatabase) {
		Debugger.i(LOG_TAG, "new MMO");
		this.events = null;

		this.listeners = new ListenerSet<>();
		this.service  = serviceManager;
		this.cache  = messageManager;
		this.database  = messageDatabase;
		// Every listener runnable and batch task in this class is posted here, so they all run one
		// at a time on the service looper thread.
		this.handler = new Handler(this.service.looper);

	}

	@Override
	public final void onError(int error, String extra) {
		Debugger.e(LOG_TAG, "error=" + error + ", extra=" + extra);

		// The copy lets a listener be added or removed during delivery without changing this pass,
		// and the lock is not held while posting.
		MessageListener[] listeners;
		synchronized (this.listeners) {
			final List<MessageListener> listenerList =  this.listeners.toList();
			listeners = listenerList.toArray(new MessageListener[listenerList.size()]);
		}
		Debugger.i(LOG_TAG, "deliver to " + listeners.length);
		for (MessageListener l : listeners) {
			this.handler.post(new ScrollRunnable(l, error, extra));
		}
	}

	@Override
	public final void onMessage(Message message) {
		Debugger.i(LOG_TAG, "message, got message " + message.mid);

		// Store the message content unless the database already has this mid
		Debugger.i("ESCMM", "updateMessageContentForMessage mid=" + message.mid);
		MessageDatabase messageDatabase = this.cache.store;
		String mid = Long.toString(message.mid);
		Debugger.i("MDB", "add mid " + mid + " to messages in db");
		// Only whether any row exists matters, so the query is limited to one row matching the
		// mid.
		Cursor cursor = messageDatabase.store.query("messages", null, "mid=?", new String[]{mid}, null, "1");
		boolean alreadyStored = false;
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					Debugger.i("MDB", "already have mid " + mid + " in the db");
					alreadyStored = true;
				}
			} catch (Exception e) {
				// a failing cursor is treated as "not stored yet"
			} finally {
				cursor.close();
			}
		}
		if (!alreadyStored) {
			ContentValues values = new ContentValues();
			// For a received message, _id and mid are both the server mid. Sent messages instead
			// keep their temporary omid in _id until onMessagingResult writes the server mid.
			values.put("_id", message.mid);
			values.put("mid", message.mid);
			String text = message.text;
			// A null text or image leaves that column out of the insert rather than storing a null
			// value.
			if (text != null) {
				values.put("message", text);
			}
			String image = message.image;
			if (image != null) {
				values.put("image", image);
			}
			// The insert is made under the database monitor, the lock the other writers in this
			// class also take.
			synchronized (messageDatabase) {
				messageDatabase.store.insert("messages", values);
			}
		}

		// Update the cached metadata with the received content
		KeyEventMetaData meta = this.cache.textCache.get((long) message.mid);
		// The text cache is checked before the image cache, so a mid present in both updates the
		// text entry.
		if (meta == null) {
			meta = this.cache.imageCache.get((long) message.mid);
		}

		if (meta != null) {
			// The cached entry is marked not consumed and receives the content: the text goes into
			// sourceName and the image into tag.
			meta.consumed = false;
			meta.sourceName = message.text;
			meta.tag = message.image;
		}

		if (meta == null) {
			Debugger.w(LOG_TAG, "Yikes, message was gone from DB when we received the content. mid=" + message.mid);
		}

		MessageListener[] listeners;
		synchronized (this.listeners) {
			final List<MessageListener> listenerList =  this.listeners.toList();
			listeners = listenerList.toArray(new MessageListener[listenerList.size()]);
		}
		Debugger.i(LOG_TAG, "deliver to " + listeners.length);

		long cid;

		// With cached metadata, the cid is taken from meta.timing.timestamp. Otherwise it is
		// looked up in the database by the mid's string form.
		if (meta != null) {
			cid = meta.timing.timestamp;
		} else {
			cid = this.database.getCidForMid(Long.toString(message.mid));
		}

		// Cached metadata is delivered with ActionRunnable code 7. Without it, each listener gets
		// a MessageDeliveryTask carrying the cid and the raw message.
		for (MessageListener l : listeners) {
			if (meta == null) {
				this.handler.post(new MessageDeliveryTask(l, cid, message));
			} else {
				this.handler.post(new ActionRunnable(l, meta, 7));
			}
		}

	}

	/**
	 * Runs on the handler thread. It writes one status batch to the database, copies the counters
	 * into the cached metadata, and then notifies listeners for each record the database returned.
	 */
	public final class StatusUpdateTask implements Runnable {

		public MessageStatusMetaData statuses[];

		public StatusUpdateTask(MessageStatusMetaData statuses[]) {
			this.statuses = statuses;
		}

		@Override
		public final void run() {

			MessageDatabase messageDatabase = MessageEventDispatcher.this.database;
			MessageStatusMetaData[] statusList = this.statuses;
			ArrayList<MessageDatabase.MessageStatusRecord> records;
			// A null or empty array skips all database work and leaves records null, so no
			// DispatchRunnable is posted.
			if (statusList != null && statusList.length != 0) {
				Debugger.i("MDB", "updateMessageStatusMetaDataInDatabase, count=" + statusList.length);
				records = new ArrayList<>(statusList.length);
				synchronized (messageDatabase) {
					// The whole batch is written in one transaction. Statuses for which
					// updateMessageStatus returns null produce no record and no notification.
					messageDatabase.store.beginTransaction();
					for (MessageStatusMetaData status : statusList) {
						MessageDatabase.MessageStatusRecord record = messageDatabase.updateMessageStatus(status);
						if (record != null) {
							records.add(record);
						}
					}
					messageDatabase.store.setTransactionSuccessful();
					messageDatabase.store.endTransaction();
				}
			} else {
				Debugger.w("MDB", "Ignore updateMessageStatusMetaDataInDatabase null");
				records = null;
			}

			// Copy the new counters into the cached metadata
			MessageManager messageManager = MessageEventDispatcher.this.cache;
			// Counters are copied for every status, whether or not the database produced a record
			// for it. The text cache is checked before the image cache.
			for (MessageStatusMetaData status : this.statuses) {
				KeyEventMetaData meta = messageManager.textCache.get(status.mid);
				if (meta == null) {
					meta = messageManager.imageCache.get(status.mid);
				}
				if (meta != null) {
					meta.total = status.total;
					meta.received = status.received;
					meta.opened = status.opened;
				}
			}

			if (records != null) {

				MessageListener[] listeners;
				synchronized (MessageEventDispatcher.this.listeners) {
					final List<MessageListener> listenerList =  MessageEventDispatcher.this.listeners.toList();
					listeners = listenerList.toArray(new MessageListener[listenerList.size()]);
				}


				// Each record is posted once to each listener with code 12. For example, 3 records
				// and 2 listeners post 6 runnables.
				for (final MessageDatabase.MessageStatusRecord record : records) {

					Debugger.i(LOG_TAG, "deliver to " + listeners.length);
					for (final MessageListener l : listeners) {
						MessageEventDispatcher.this.handler.post(new DispatchRunnable(l, record, 12));
					}
				}
			}

		}

	}

	@Override
	public final void onMessageStatusList(MessageStatusMetaData statuses[]) {
		Debugger.i(LOG_TAG, "messageStatusList: count=" + statuses.length);
		this.handler.post(new StatusUpdateTask(statuses));
	}

	/**
	 * Runs on the handler thread. It queues a metadata list for import, either inline or on a
	 * background thread, and then requests more or finishes the first sync.
	 */
	public final class MetaDataAddTask implements Runnable {
		public final boolean fetchMore;
		public final MessageMetaData metaDatas[];

		public MetaDataAddTask(boolean fetchMore, MessageMetaData metaDatas[]) {
			this.fetchMore = fetchMore;
			this.metaDatas = metaDatas;
		}

		@Override
		public final void run() {

			MessageDatabase messageDatabase = MessageEventDispatcher.this.database;
			MessageMetaData[] metaDataList = this.metaDatas;
			if (metaDataList == null) {
				Debugger.w("MDB", "Ignore addMetaDataToDatabase null");
			} else {
				Debugger.i("MDB", "Add " + metaDataList.length + " metadatas to DB");
				int queued;
				// Every entry is added to the shared pendingMetadata list under that list's lock.
				// queued ends up equal to the array length.
				synchronized (messageDatabase.pendingMetadata) {
					queued = 0;
					for (MessageMetaData metaData : metaDataList) {
						messageDatabase.pendingMetadata.add(metaData);
						queued++;
					}
				}
				synchronized (messageDatabase) {
					// More than 10 entries with no import thread yet starts a minimum-priority
					// background import. For example, 11 entries start the thread. 5 entries, or
					// 11 while a thread already exists, take the inline branch instead.
					if (queued > 10 && messageDatabase.importThread == null) {
						// large batches are imported on a background thread
						messageDatabase.importThread = new Thread(messageDatabase.new ImportTask());
						messageDatabase.importThread.setName("MdbImport");
						messageDatabase.importThread.setPriority(1);
						messageDatabase.importThread.start();
					} else if (queued > 0) {
						// doNextPass fills this map with the contexts that received new messages.
						// The import listener is told about them only when the pass added at least
						// one entry.
						LongSparseArray contexts = new LongSparseArray<>();
						int added = messageDatabase.doNextPass(contexts);
						if (added > 0) {
							Debugger.i("MDB",
									"Added " + added + " metadatas to db. " + contexts.size() + " contexts have new messages.");
							MessageDatabase.ImportListener databaseListener = messageDatabase.listener;
							if (databaseListener != null) {
								databaseListener.onCountsChanged(contexts);
							}
						}
						// Re-entering the monitor already held is allowed in Java; a finished importThread is
						// cleared and the store vacuumed before the lock is released, as the import thread does.
						synchronized (messageDatabase) {
							messageDatabase.store.vacuum();
							// A reference to a thread that has finished is cleared, so a later
							// large batch can start a new import thread.
							if (messageDatabase.importThread != null && !messageDatabase.importThread.isAlive()) {
								messageDatabase.importThread = null;
							}
						}
					}
				}
			}

			// When the server has more, the next list is requested starting from the latest stored
			// mid.
			if (fetchMore) {
				if (MessageEventDispatcher.this.events == null) {
					MessageEventDispatcher.this.events = MessageEventDispatcher.this.service.coreSession.messageManager;
				}
				Debugger.i(LOG_TAG, "fetching more message meta data since mid " + 0);
				((messaging.MessageManager) MessageEventDispatcher.this.events).requestMessageList(MessageEventDispatcher.this.getLatestMid());
			} else {
				// firstRx guards the purge, so purgeConfigured runs only on the first final list.
				if (!MessageEventDispatcher.this.cache.firstRx) {
					MessageEventDispatcher.this.cache.firstRx = true;
					MessageEventDispatcher.this.cache.purgeConfigured();
				}
			}
		}
	}

	@Override
	public final void onMessageList(int drc, int total, boolean moreFetch, MessageMetaData metaDatas[]) {

		Debugger.i(LOG_TAG, "messageList: " + drc + "; hasMore: " + moreFetch);

		// The list is ignored only when drc and total are both 0 or less and metaDatas is null.
		// Then the database is reset and firstRx is set without a purge. For example, drc=0,
		// total=0 and null data lead to a reset.
		boolean shouldRegister = (drc > 0 || total > 0 || metaDatas != null);

		if (!shouldRegister) {
			this.database.reset(true);
			this.cache.firstRx = true;
		} else {
			this.handler.post(new MetaDataAddTask(moreFetch, metaDatas));
		}

	}

	@Override
	public final void onMessagingResult(int resultType, long mid, int error) {
		Debugger.i(LOG_TAG, "messagingResult: " + resultType + "; " + mid + "; " + error);

		MessageListener[] listeners;
		synchronized (this.listeners) {
			final List<MessageListener> listenerList =  this.listeners.toList();
			listeners = listenerList.toArray(new MessageListener[listenerList.size()]);
		}

		long cid = -1L;
		// Send results are matched first-in, first-out: each result takes and removes the oldest
		// entry in pendingSent under its lock.
		if (resultType == MessagingTransactionType.SEND_MESSAGE) {
			// Result of a sent message: take the oldest pending one
			MessageDatabase.IdRange pending;
			synchronized (this.cache.pendingSent) {
				boolean empty = this.cache.pendingSent.isEmpty();
				pending = null;
				if (!empty) {
					pending = this.cache.pendingSent.get(0);
					this.cache.pendingSent.remove(0);
				}
			}
			if (pending != null) {
				cid = pending.cid;
				MessageDatabase messageDatabase = this.database;
				// On failure, the pending message is deleted by cid and omid. On success, the row
				// whose _id is the omid gets the server mid in both the messages and metadata
				// tables.
				if (error != MessagingResult.SUCCESS) {
					Debugger.i("MDB", "delete failed sent message omid=" + pending.omid);
					messageDatabase.deleteMessage(pending.cid, Long.toString(pending.omid));
				} else {
					// Replace the temporary id with the mid assigned by the server
					String omid = Long.toString(pending.omid);
					Debugger.i("MDB", "Update mid to " + mid + " for omid=" + omid);
					ContentValues values = new ContentValues();
					values.put("mid", mid);
					int messageCount;
					synchronized (messageDatabase) {
						messageCount = messageDatabase.store.update("messages", values, "_id=?", new String[]{omid});
					}
					// Exactly one row is expected per table. Any other count is only logged, and
					// processing goes on.
					if (messageCount != 1) {
						Debugger.w("MDB", "Problem updating mid in message table, count=" + messageCount);
					}
					ContentValues metaValues = new ContentValues();
					metaValues.put("mid", mid);
					int metaCount;
					synchronized (messageDatabase) {
						metaCount = messageDatabase.store.update("metadata", metaValues, "_id=?", new String[]{omid});
					}
					if (metaCount != 1) {
						Debugger.w("MDB", "Problem updating mid in metadata table, count=" + metaCount);
					}
				}
			} else {
				// With no pending entry, the message list is requested again from the most recent
				// mid, with negative values raised to 0.
				Debugger.i(LOG_TAG, "Could not find pending message for this. Fetch list");
				long latest = this.database.getMostRecentMid();
				if (latest < 0L) {
					latest = 0L;
				}
				if (this.events == null) {
					this.events = this.service.coreSession.messageManager;
				}
				((messaging.MessageManager) this.events).requestMessageList(latest);
			}
			Debugger.i(LOG_TAG, "deliver to " + listeners.length);
			for (MessageListener l : listeners) {
				// cid stays -1 and pending stays null when nothing was pending. The return keeps
				// send results away from the generic error delivery below.
				this.handler.post(new LocationUpdateTask(l, cid, pending, mid, error));
			}
			return;
		}
		// Only a failed GET_MESSAGE result with cached metadata clears consumed and gets code 7 (onMessage); every
		// other case falls through to the generic error task.
		if (resultType == MessagingTransactionType.GET_MESSAGE && error != MessagingResult.SUCCESS) {
			KeyEventMetaData meta = this.cache.textCache.get(mid);
			if (meta == null) {
				meta = this.cache.imageCache.get(mid);
			}
			if (meta != null) {
				meta.consumed = false;
			}
			if (meta != null) {
				Debugger.i(LOG_TAG, "deliver to " + listeners.length);
				for (MessageListener l : listeners) {
					this.handler.post(new ActionRunnable(l, meta, 7));
				}
				return;
			}
		}
		// Reached by every result type other than SEND_MESSAGE, and by failed GET_MESSAGE results
		// that have no cached metadata.
		Debugger.i(LOG_TAG, "deliver to " + listeners.length);
		for (MessageListener l : listeners) {
			this.handler.post(new MessagingErrorTask(l, resultType, mid, error));
		}
	}

	public final void contextDeleted(long cid) {
		Debugger.i(LOG_TAG, "Context deleted=" + cid);

		MessageListener[] listeners;
		synchronized (this.listeners) {
			final List<MessageListener> listenerList =  this.listeners.toList();
			listeners = listenerList.toArray(new MessageListener[listenerList.size()]);
		}
		Debugger.i(LOG_TAG, "deliver to " + listeners.length);
		for (MessageListener l : listeners) {
			// Each listener is posted an RttCheckTask with the deleted cid and code 1.
			this.handler.post(new RttCheckTask(l, cid, 1));
		}
	}

	@Override
	public final void onMessageNotify(int total, int unopened) {
		Debugger.i(LOG_TAG, "messageNotify total: " + total + ", unopened: " + unopened);

		if (this.events == null) {
			this.events = this.service.coreSession.messageManager;
		}
		// Fetch the latest delta
		((messaging.MessageManager) this.events).requestMessageList(getLatestMid());
	}

	@Override
	public final void onDeliveryStatus(MessageDeliveryStatus status) {
		Debugger.i(LOG_TAG, "messageDeliveryStatus: " + status);

		MessageListener[] listeners;
		synchronized (this.listeners) {
			final List<MessageListener> listenerList =  this.listeners.toList();
			listeners = listenerList.toArray(new MessageListener[listenerList.size()]);
		}
		Debugger.i(LOG_TAG, "deliver to " + listeners.length);
		for (MessageListener l : listeners) {
			// The delivery status object is handed to each listener with ActionRunnable code 8.
			this.handler.post(new ActionRunnable(l, status, 8));
		}
	}


	/*
	 * Get the latest mid. 0 is valid case
	*/
	@Override
	public final long getLatestMid() {
		long mid = this.database.getMostRecentMid();

		// Zero or negative results from the database become 0. For example, -1 returns 0 and 42
		// returns 42.
		if (mid <= 0) {
			mid = 0;
		}
		return mid;
	}

}
