/*
 * Keeps a local message store on SQLite, either plain Android or SQLCipher-encrypted depending on
 * the constructor, with four tables: context rows keyed by a participant string, message metadata,
 * message bodies, and per-context participants (mesgrxers). Incoming metadata is queued in
 * pendingMetadata and drained by ImportTask through doNextPass, in transactional passes of at most
 * 10 inserts. Each pass resolves or creates the context, fills in participants and collects unread
 * items per context for the ImportListener. Read methods such as readMessages, loadParticipants
 * and getContextInfo rebuild objects from cursors by column position. All database access goes
 * through the Store interface; the import pass, participant inserts, vacuum and reset synchronize
 * on the MessageDatabase instance, while the queue has its own lock.
 */
package app.core3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.LongSparseArray;

import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageParticipant;
import com.milalia.eptt.core.common.MessageStatusMetaData;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;


import app.privaren.KeyEventMetaData;
import app.privaren.KeyTiming;


import net.sqlcipher.database.SQLiteDiskIOException;

import app.layout.AppUtils;

public final class MessageDatabase
{
	private final static String TAG = "MDB";
 
	/**
	 * Queue of metadata waiting to be imported; doNextPass takes items from index 0, so they are
	 * stored in the order they were queued. Code that adds or removes items must lock on this
	 * list, as doNextPass, reset and getMostRecentMid do.
	 */
	public final ArrayList<MessageMetaData> pendingMetadata = new ArrayList<MessageMetaData>(100);
	/**
	 * Called once at the end of an import that added at least one record; may be left null.
	 */
	public        ImportListener             listener        = null;
	/**
	 * Handle of the running import, or null. ImportTask clears it under the instance lock when it
	 * finishes, and reset interrupts and joins it when it is non-null.
	 */
	public        Thread                     importThread    = null;

	/**
	 * Drains pendingMetadata by calling doNextPass repeatedly. It sums the number of inserted
	 * records and passes one shared batch map through every pass, so the listener sees each
	 * context's unread totals for the whole import.
	 */
	public final class ImportTask implements Runnable
	{
		@Override
		public final void run()
		{
			Debugger.i(TAG, "Start metadata import thread");
			int totalCount = 0;
			int batchCount = 0;
			LongSparseArray<ContextBatch> batch = new LongSparseArray<ContextBatch>();

			// The loop ends only when the queue is empty; reset clears the queue before
			// interrupting, which is what lets this loop end.
			while(!pendingMetadata.isEmpty())
			{
				// Returns only the records actually inserted; duplicates and items older than the
				// cutoff are consumed without being counted.
				batchCount = doNextPass(batch);
				totalCount += batchCount;

				// doNextPass is synchronized, so the instance lock is free during this 250 ms
				// break and other synchronized work (addParticipant, reset) can run. An interrupt
				// only ends the sleep early; the loop itself keeps going.
				if(!pendingMetadata.isEmpty())
				{
					Debugger.i(TAG, "metadata import: take a break");
					try{ Thread.sleep(250); }
					catch(InterruptedException e){}
				}
			}

			// If every queued item was a duplicate or too old, the listener is not notified at
			// all.
			if(totalCount > 0)
			{
				Debugger.i(TAG, AppUtils.concatBuilder("Added ", totalCount, " metadatas to db. ").append(batch.size()).append(" contexts have new messages.").toString());

				// The listener field is read once into a local, so it cannot become null between
				// the check and the call.
				ImportListener current = listener;
				if(current != null)
				{
					current.onCountsChanged(batch);
				}
			}

			// VACUUM runs once after all passes rather than after each one. Clearing importThread
			// under the same lock lets reset see whether an import is still running.
			synchronized(MessageDatabase.this)
			{
				store.vacuum();
				importThread = null;
			}

			Debugger.i(TAG, "Exit metadata import thread");
		}
	}

	/**
	 * Per-context result of an import, keyed by cid in the listener's map. unreadCount and
	 * unreadMessages only cover inserted metadata whose status is 0; unreadMessages stays null
	 * when a context received no such message.
	 */
	public static final class ContextBatch
	{
		public long cid;
		public int unreadCount;
		public ArrayList<MessageMetaData> unreadMessages;
	}

	// Receives the per-context results of a finished import.
	public interface ImportListener
	{
		/**
		 * Runs on the import thread. The map holds one entry for every context that received at
		 * least one new record.
		 */
		void onCountsChanged(LongSparseArray<ContextBatch> counts);
	}

	/**
	 * A sent message waiting for its server mid: its context and the temporary mid of its local
	 * rows.
	 */
	public static final class IdRange
	{
		public long cid;
		public long omid;
	}

	/**
	 * Snapshot of a message's delivery counters, returned by updateMessageStatus after its row was
	 * changed; cid is -1 if the lookup that follows the update found no row.
	 */
	public static final class MessageStatusRecord
	{
		public long cid;
		public long mid;
		public int total;
		public int received;
		public int opened;

		public MessageStatusRecord(
			long cid,
			long mid,
			int total,
			int received,
			int opened)
		{
			this.cid = cid;
			this.mid = mid;
			this.total = total;
			this.received = received;
			this.opened = opened;
		}
	}

	/**
	 * Decoded form of a context row. getContextInfo puts the context _id into the inherited
	 * timestamp field, the group id into code (-1 for contact contexts) and the member uids into
	 * keyCodes; groupName comes from the name column.
	 */
	public static final class ContextInfo extends KeyTiming
	{
		public String groupName;
		public int lastMid;
	}

	/**
	 * Common interface over the Android and SQLCipher databases, so the rest of the class issues
	 * the same calls whichever backend the constructor chose.
	 */
	public interface Store
	{
		int delete(String table, String whereClause, String[] whereArgs);
		void close();
		long insert(String table, ContentValues values);
		long countMetadata();
		void vacuum();
		/**
		 * A query without GROUP BY or HAVING; limit is a row-count string such as "1", and null
		 * columns selects every column in table order.
		 */
		Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit);
		int update(String table, ContentValues values, String whereClause, String[] whereArgs);
		/**
		 * Returns one metadata row per cid, taken from the row with the newest timestamp, plus an
		 * extra column named foo; rows are ordered so the most recently active context comes
		 * first.
		 */
		Cursor queryLatestPerContext();

		void beginTransaction();
		void endTransaction();
		void setTransactionSuccessful();

		/**
		 * Human-readable row counts for the metadata, messages and participants tables.
		 */
		String describe();
	}

	/**
	 * Store backed by a SQLCipher database in the file messages-<dbName>.dbe, opened with the
	 * given password.
	 */
	public final class EncryptedStore implements Store
	{
		/**
		 * Opened writable in the constructor and kept until close.
		 */
		public final net.sqlcipher.database.SQLiteDatabase database;

		public EncryptedStore(Context context, String dbName, String password, boolean nukeOld)
		{
			// SQLCipher's native library must be loaded before it opens a database.
			net.sqlcipher.database.SQLiteDatabase.loadLibs(context);

			// remove non-encrypted version
			try
			{
				context.deleteDatabase("messages-"+dbName+".db");
			}
			catch(Exception e){}

			// The encrypted file uses a .dbe suffix, so it never shares a file with the plain
			// store's .db file that was just deleted.
			String encryptedDbName = "messages-" + dbName + ".dbe";

			// Deleting first makes the helper create fresh tables under the new password instead
			// of failing to open the old file.
			if(nukeOld)
			{
				Debugger.w(TAG, "delete encrypted db since new password was passed in");
				try
				{
					context.deleteDatabase(encryptedDbName);
				}
				catch(Exception e){}
			}

			Debugger.w(TAG, "open encrypted db="+encryptedDbName+", version=7");

			net.sqlcipher.database.SQLiteOpenHelper helper = new EncryptedOpenHelper(context, encryptedDbName);
			// A trial read-only open checks the password and file before the writable open; a
			// wrong password or a damaged file throws here.
			try
			{
				net.sqlcipher.database.SQLiteDatabase checkdb = helper.getReadableDatabase(password);
				if(checkdb != null)
				{
					Debugger.i(TAG, "Was able to open encrypted db");
					checkdb.close();
				}
			}
			catch(Exception e)
			{
				// On any failure the file is deleted and a new helper is built, so the writable
				// open below creates an empty database instead of throwing. Existing messages are
				// lost in that case.
				Debugger.e(TAG, "Exception trying to open encrypted db. Nuke it");
				try{ context.deleteDatabase(encryptedDbName); } catch(Exception e2){}
				helper = new EncryptedOpenHelper(context, encryptedDbName);
			}
			// With SQLiteOpenHelper, onCreate or onUpgrade runs here when the stored version
			// differs from 7.
			database = helper.getWritableDatabase(password);

			// Runs on every open; IF NOT EXISTS makes repeats harmless, and it also adds the
			// indexes to databases that were created without them. The indexes cover the columns
			// the lookups in this class filter on: context key, cid and mid.
			final String[] indexStatements = {
				"CREATE INDEX IF NOT EXISTS context_index ON context(context)",
				"CREATE INDEX IF NOT EXISTS cid_mmd_index ON metadata(cid)",
		        "CREATE INDEX IF NOT EXISTS mid_mmd_index ON metadata(mid)",
		        "CREATE INDEX IF NOT EXISTS mid_msg_index ON messages(mid)",
				"CREATE INDEX IF NOT EXISTS cid_mr_index ON mesgrxers(cid)",
			  };
			for(String stmt : indexStatements) database.execSQL(stmt);
		}

		@Override
		public final String describe()
		{
			// Each count is a separate COUNT query against the open database.
			return "Message Database (Enc):\nMetadata Count: " + net.sqlcipher.DatabaseUtils.queryNumEntries(database, "metadata") +
				"\nMessage Count: " + net.sqlcipher.DatabaseUtils.queryNumEntries(database, "messages") +
				"\nReceivers Count: " + net.sqlcipher.DatabaseUtils.queryNumEntries(database, "mesgrxers");
		}

		@Override
		public final void close()
		{
			if(database != null)
				database.close();
		}

		/**
		 * Creates and migrates the encrypted schema, version 7.
		 */
		public final class EncryptedOpenHelper extends net.sqlcipher.database.SQLiteOpenHelper
		{
			public EncryptedOpenHelper(Context context, String dbName)
			{
				// Version 7 is compared with the stored version; a mismatch triggers onUpgrade or
				// onDowngrade.
				super(context, dbName, null, 7);
			}

			@Override
			public final void onCreate(net.sqlcipher.database.SQLiteDatabase db)
			{
				Debugger.i("MDB", "Creating message database");
				final String[] createStatements = {
					"CREATE TABLE context (_id INTEGER PRIMARY KEY,context TEXT NOT NULL UNIQUE,name TEXT,lastMid INTEGER);",
					"CREATE TABLE metadata (_id INTEGER PRIMARY KEY,mid INTEGER UNIQUE,cid INTEGER,msgfromid INTEGER,timestamp INTEGER,type INTEGER,status INTEGER,summary TEXT,total INTEGER,received INTEGER,opened INTEGER);",
					"CREATE TABLE messages (_id INTEGER PRIMARY KEY,mid INTEGER UNIQUE,message TEXT,image TEXT);",
					"CREATE TABLE mesgrxers (cid INTEGER,uid INTEGER,username TEXT,firstname TEXT,lastname TEXT,customer TEXT,UNIQUE(cid, uid));",
				};
				// The column order here is relied on by the readers that fetch columns by index.
				// In metadata: _id 0, mid 1, cid 2, msgfromid 3, timestamp 4 and on to opened 10.
				// In mesgrxers: cid 0, uid 1, username 2 through customer 5. In context: _id 0,
				// context 1, name 2, lastMid 3.
				for(String stmt : createStatements) db.execSQL(stmt);
			}

			@Override
			public final void onDowngrade(net.sqlcipher.database.SQLiteDatabase db, int oldVersion, int newVersion)
			{
				Debugger.w("MDB", "Downgrading message database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
				// Routed to onUpgrade, where any pair other than 6 to 7 drops and recreates every
				// table.
				onUpgrade(db, oldVersion, newVersion);
			}

			@Override
			public final void onUpgrade(net.sqlcipher.database.SQLiteDatabase db, int oldVersion, int newVersion)
			{
				// Only the 6-to-7 step keeps data, by adding the lastMid column to context.
				if(oldVersion == 6 && newVersion == 7)
				{
					Debugger.w("MDB", "Clean upgrade message database from version " + oldVersion + " to " + newVersion);
					final String[] upgradeStatements = {"ALTER TABLE context ADD COLUMN lastMid INTEGER;"};
					for(String stmt : upgradeStatements) db.execSQL(stmt);
				}
				else
				{
					// Any other version pair, including every downgrade, drops all four tables and
					// rebuilds them empty.
					Debugger.w("MDB", "No upgrade path from version " + oldVersion + " to " + newVersion + ". Must destroy all old data");

					db.execSQL("DROP TABLE IF EXISTS messages");
					db.execSQL("DROP TABLE IF EXISTS context");
					db.execSQL("DROP TABLE IF EXISTS metadata");
					db.execSQL("DROP TABLE IF EXISTS mesgrxers");
					onCreate(db);
				}
			}
		}

		/**
		 * Same statement as the plain store; the row for each cid is the one holding its
		 * MAX(timestamp).
		 */
		@Override
		public final Cursor queryLatestPerContext()
		{
			// AHH, this is super handy!
			// SELECT foo,bar,max(baz) FROM mytable GROUP BY foo
			// "The bare columns in an aggregate query (a query that contains one or more aggregate functions)"
			// "are taken from the same row as the max() or min() aggregate."
			// So selecting your cid column as well as max(timestamp) will give you a cid, timestamp pair that
			// have the same similarly "grouped" values of cid
			return database.rawQuery("SELECT *,MAX(timestamp) AS foo FROM metadata GROUP BY cid ORDER by timestamp DESC", null);
		}

		/**
		 * Thin pass-throughs; callers must pair beginTransaction with endTransaction, and changes
		 * are only committed if setTransactionSuccessful is called in between.
		 */
		@Override
		public final void beginTransaction(){ database.beginTransaction(); }
		@Override
		public final void endTransaction(){ database.endTransaction(); }
		@Override
		public final void setTransactionSuccessful(){ database.setTransactionSuccessful(); }
		/**
		 * Row count of metadata only, not messages or participants.
		 */
		@Override
		public final long countMetadata(){ return net.sqlcipher.DatabaseUtils.queryNumEntries(database, "metadata"); }
		@Override
		public final int delete(String table, String whereClause, String[] whereArgs){ return database.delete(table, whereClause, whereArgs); }
		@Override
		public final long insert(String table, ContentValues values){ return database.insert(table, null, values); }
		/**
		 * Passes null for GROUP BY and HAVING.
		 */
		@Override
		public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) { return database.query(table,columns,selection,selectionArgs,null,null,orderBy,limit); }
		@Override
		public final int update(String table, ContentValues values, String whereClause, String[] whereArgs){ return database.update(table, values, whereClause, whereArgs); }
		/**
		 * VACUUM rewrites the whole file and cannot run inside a transaction.
		 */
		@Override
		public final void vacuum()
		{
			try
			{
				database.execSQL("VACUUM");
			}
			catch(SQLiteDiskIOException e)
			{
				// A disk I/O failure during VACUUM is logged and swallowed, so the import thread
				// and reset carry on after it; other exception types still propagate.
				Debugger.s(TAG, "Fail execSQL stmt=VACUUM");
				Debugger.w(TAG, "Fail execSQL e="+e);
			}
		}
	}

	/**
	 * Store backed by an unencrypted Android database in the file messages-<dbName>.db.
	 */
	public final class PlainStore implements Store
	{
		public SQLiteDatabase database;

		/**
		 * Opens with the same steps as the encrypted store, without a password and without
		 * deleting any other file first.
		 */
		public PlainStore(Context context, String dbName)
		{
			dbName = "messages-" + dbName + ".db";
			Debugger.w(TAG, "open non-encrypted db="+dbName+", version=7");

			SQLiteOpenHelper helper = new PlainOpenHelper(context, dbName);
			// A trial read-only open; if it throws, the file is deleted and a fresh helper
			// recreates an empty database.
			try
			{
				SQLiteDatabase checkdb = helper.getReadableDatabase();
				if(checkdb != null)
				{
					Debugger.i(TAG, "Was able to open db");
					checkdb.close();
				}
			}
			catch(Exception e)
			{
				Debugger.e(TAG, "Exception trying to open db. Nuke it");
				try{ context.deleteDatabase(dbName); }catch(Exception e2){}
				helper = new PlainOpenHelper(context, dbName);
			}
			// With SQLiteOpenHelper, onCreate or onUpgrade runs here when the stored version
			// differs from 7.
			database = helper.getWritableDatabase();

			// The same idempotent indexes as the encrypted store.
			final String[] indexStatements = {
				"CREATE INDEX IF NOT EXISTS context_index ON context(context)",
				"CREATE INDEX IF NOT EXISTS cid_mmd_index ON metadata(cid)",
		 		"CREATE INDEX IF NOT EXISTS mid_mmd_index ON metadata(mid)",
		 		"CREATE INDEX IF NOT EXISTS mid_msg_index ON messages(mid)",
				"CREATE INDEX IF NOT EXISTS cid_mr_index ON mesgrxers(cid)",
			};
			for(String stmt : indexStatements) database.execSQL(stmt);
		}

		/**
		 * The third count is labelled Participants here and Receivers in the encrypted store; both
		 * count the mesgrxers table.
		 */
		@Override
		public final String describe()
		{
			return "Message Database (Std):\nMetadata Count: "+DatabaseUtils.queryNumEntries(database, "metadata")+
				"\nMessage Count: "+DatabaseUtils.queryNumEntries(database, "messages")+
				"\nParticipants Count: "+DatabaseUtils.queryNumEntries(database, "mesgrxers");
		}

		@Override
		public final void close()
		{
			if(database != null)
				database.close();
		}

		/**
		 * Plain-database twin of EncryptedOpenHelper, with an identical schema and migration
		 * rules.
		 */
		public final class PlainOpenHelper extends SQLiteOpenHelper
		{
			public PlainOpenHelper(Context context, String dbName)
			{
				super(context, dbName, null, 7);
			}

			@Override
			public final void onCreate(SQLiteDatabase db)
			{
				Debugger.i("MDB", "Creating message database");
				final String[] createStatements = {
					"CREATE TABLE context (_id INTEGER PRIMARY KEY,context TEXT NOT NULL UNIQUE,name TEXT,lastMid INTEGER);",
					"CREATE TABLE metadata (_id INTEGER PRIMARY KEY,mid INTEGER UNIQUE,cid INTEGER,msgfromid INTEGER,timestamp INTEGER,type INTEGER,status INTEGER,summary TEXT,total INTEGER,received INTEGER,opened INTEGER);",
					"CREATE TABLE messages (_id INTEGER PRIMARY KEY,mid INTEGER UNIQUE,message TEXT,image TEXT);",
					"CREATE TABLE mesgrxers (cid INTEGER,uid INTEGER,username TEXT,firstname TEXT,lastname TEXT,customer TEXT,UNIQUE(cid, uid));",
				};
				for(String stmt : createStatements) db.execSQL(stmt);
			}

			@Override
			public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
				Debugger.w("MDB", "Downgrading message database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
				onUpgrade(db, oldVersion, newVersion);
			}

			@Override
			public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
				// Only 6 to 7 is migrated in place; every other change, downgrades included, drops
				// and recreates all tables.
				if(oldVersion == 6 && newVersion == 7)
				{
					Debugger.w("MDB", "Clean upgrade message database from version " + oldVersion + " to " + newVersion);
					final String[] upgradeStatements = {"ALTER TABLE context ADD COLUMN lastMid INTEGER;"};
					for(String stmt : upgradeStatements) db.execSQL(stmt);
				}
				else
				{
					Debugger.w("MDB", "No upgrade path from version " + oldVersion + " to " + newVersion + ". Must destroy all old data");
					db.execSQL("DROP TABLE IF EXISTS messages");
					db.execSQL("DROP TABLE IF EXISTS context");
					db.execSQL("DROP TABLE IF EXISTS metadata");
					db.execSQL("DROP TABLE IF EXISTS mesgrxers");
					onCreate(db);
				}
			}
		}

		/**
		 * One row per cid, from the row with the newest timestamp, ordered most recent first.
		 */
		@Override
		public final Cursor queryLatestPerContext(){ return database.rawQuery("SELECT *,MAX(timestamp) AS foo FROM metadata GROUP BY cid ORDER by timestamp DESC", null); }
		@Override
		public final void beginTransaction(){ database.beginTransaction(); }
		@Override
		public final void endTransaction(){ database.endTransaction(); }
		@Override
		public final void setTransactionSuccessful(){ database.setTransactionSuccessful(); }
		@Override
		public final long countMetadata(){ return android.database.DatabaseUtils.queryNumEntries(database, "metadata"); }
		@Override
		public final int delete(String table, String whereClause, String[] whereArgs){ return database.delete(table, whereClause, whereArgs); }
		@Override
		public final long insert(String table, ContentValues values){ return database.insert(table, null, values); }
		@Override
		public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) { return database.query(table,columns,selection,selectionArgs,null,null,orderBy,limit); }
		@Override
		public final int update(String table, ContentValues values, String whereClause, String[] whereArgs){ return database.update(table, values, whereClause, whereArgs); }
		/**
		 * Unlike the encrypted store, exceptions from VACUUM reach the caller here.
		 */
		@Override
		public final void vacuum(){ database.execSQL("VACUUM"); }
	}

	/**
	 * Chosen once by the constructor and used by every method below.
	 */
	public final Store store;

	/**
	 * Uses the SQLCipher store; nukeOld deletes the existing encrypted file before opening it.
	 */
	public MessageDatabase(Context context, String dbName, String password, boolean nukeOld)
	{
		store = new EncryptedStore(context, dbName, password, nukeOld);
	}

	/**
	 * Uses the unencrypted Android store.
	 */
	public MessageDatabase(Context context, String dbName)
	{
		store = new PlainStore(context, dbName);
	}

	/**
	 * One import pass, run under the instance lock and inside one transaction. It takes queued
	 * items until 10 records have been inserted or the queue is empty. For each item it builds the
	 * context key, finds or creates the context, makes sure the sender and receivers are stored as
	 * participants, inserts the metadata row and records unread items in contextMap. Returns the
	 * number of inserted records.
	 */
	public final synchronized int doNextPass(LongSparseArray<ContextBatch> contextMap)
	{
		Debugger.i(TAG, "doNextPass");

		// A cutoff of 0 means no age filter; that is the case while maxAgeHours is 0 or negative.
		long cutoff = 0;
		if(maxAgeHours > 0)
		{
			// maxAgeHours is a long, so the product cannot overflow int. For example, 24 hours
			// gives 24*60*60*1000 = 86,400,000 ms before now.
			cutoff = System.currentTimeMillis() - (maxAgeHours * 60 * 60 * 1000);
		}

		int recordsAdded = 0;
		// All inserts of a pass commit together, so readers never see a metadata row without its
		// context or participant rows from the same pass.
		store.beginTransaction();
		try
		{
		// The limit counts inserted records only, so a pass can consume more than 10 items when
		// some of them are skipped.
		while(!pendingMetadata.isEmpty() && recordsAdded < 10)
		{
			MessageMetaData metadata;
			// The emptiness check is repeated under the lock because another thread (reset) may
			// have cleared the queue since the outer check.
			synchronized(pendingMetadata)
			{
				if(pendingMetadata.isEmpty()) break;
				metadata = pendingMetadata.get(0);
				pendingMetadata.remove(0);
			}

			// An item is dropped when its timestamp is older than the cutoff; it is logged but not
			// inserted.
			long ts = metadata.timestamp.getTime();
			boolean tooOld = false;
			if(cutoff > 0 && ts < cutoff)
			{
				tooOld = true;
			}

			String mid = Long.toString(metadata.mid);

			boolean alreadyExistsInDB = false;
			if(!tooOld)
			{
				Cursor cursor = null;
				try
				{
					// Duplicate check: metadata.mid is UNIQUE, so an existing row means this item
					// was imported before and it is skipped. A failed query leaves
					// alreadyExistsInDB false.
					cursor = store.query("metadata",
		                                            null,
		                                            "mid=?",
		                                            new String[]{mid},
		                                            null,
		                                            "1");
					alreadyExistsInDB = cursor.getCount() > 0;
					cursor.close();
				}
				catch(Exception e)
				{
				}
			}
			else Debugger.w(TAG, "Message=" + mid + " is too old. Should have been purged by server. "+ts+" < "+cutoff);


			if(!alreadyExistsInDB && !tooOld)
			{
				// This first loop only counts, so the array can be allocated at exactly the right
				// size; the loop below fills it with the same rules.
				int numRecipients = 0;
				if((metadata.gid == 0 || metadata.senderNotReceiver) && metadata.sender != null)
				{
					++numRecipients;
				}
				if(metadata.receivers != null)
				{
					for(MessageParticipant r : metadata.receivers)
					{
						// In group messages the local user is left out of the key, so the same
						// group conversation maps to one context no matter who sent it.
						if(metadata.gid != 0 && r.uid == localUid) continue;
						++numRecipients;
					}
				}

				// build the sorted uid list that identifies the context
				int[] participants = null;
				// With no sender and no receivers, participants stays null and the key has no
				// uids, for example "C:".
				if(numRecipients > 0)
				{
					participants = new int[numRecipients];
					int pos = 0;
					if(metadata.gid == 0 || metadata.senderNotReceiver)
					{
						if(metadata.sender != null)participants[pos++] = metadata.sender.uid;
					}
					if(metadata.receivers != null)
					{
						for(MessageParticipant r : metadata.receivers)
						{
							if(metadata.gid != 0 && r.uid == localUid) continue;
							participants[pos++] = r.uid;
						}
					}
					Arrays.sort(participants);
				}

				// Example: a direct message (gid 0) from uid 9 to receiver 4 gives "C:4,9,". In
				// group 12, a message from 9 to receivers 4, 9 and the local uid gives
				// "G:12,4,9,9,", since the sender is only counted for group messages when
				// senderNotReceiver is set.
				String context = null;
				if(metadata.gid > 0) context = buildGroupKey(metadata.gid, participants);
				else context = buildContactKey(participants);

				// -1 when no context row has this key yet.
				long cid = getContextIdFor(context);
				int  n_recipients = 0;

				if(cid >= 0)
				{
					// Only the row count is needed here: the number of participants already stored
					// for the context.
					Cursor cursor = store.query("mesgrxers",
	                                                new String[]{"cid"},
	                                                "cid=?",
	                                                new String[]{Long.toString(cid)},
	                                                null,
	                                                null);
					if(cursor != null)
					{
						try
						{
							n_recipients = cursor.getCount();
						}
						catch(Exception e)
						{
							Debugger.i(TAG, "Fail contextIdForMetadata: " + e);
						}
						finally
						{
							cursor.close();
						}
					}
				}

				// Participant rows are reconciled for new contexts and for contexts holding fewer
				// than two participants; contexts with two or more are assumed complete and skip
				// these extra queries.
				if(cid < 0 || n_recipients < 2)
				{
					if(cid < 0)
					{
						// A group name is only stored for group messages (gid > 0).
						cid = createContext(context, metadata.gid > 0 ? metadata.group : null);
					}

					// Existing participants are loaded once, and each sender or receiver uid is
					// added only if it is not already among them. Uids added during this loop are
					// not in the loaded array, so a uid that appears twice in the metadata is
					// inserted twice.
					MessageParticipant[] receivers = loadParticipants(cid);
					if(metadata.sender != null)
					{
						boolean senderInList = false;
						int senderUid = metadata.sender.uid;
						if(receivers != null)
						{
							for(MessageParticipant r : receivers)
							{
								if(r.uid == senderUid)
								{
									senderInList = true;
									break;
								}
							}
						}

						if(!senderInList)
						{
							// The sender is stored even when it is not part of the context key.
							addParticipant(cid, metadata.sender);
						}
					}

					if(metadata.receivers != null)
					{
						for(int i = 0; i < metadata.receivers.length; ++i)
						{
							boolean recipientInList = false;
							int receiverUid = metadata.receivers[i].uid;
							if(receivers != null)
							{
								for(MessageParticipant r : receivers)
								{
									if(r.uid == receiverUid)
									{
										recipientInList = true;
										break;
									}
								}
							}

							if(!recipientInList)
							{
								addParticipant(cid, metadata.receivers[i]);
							}
						}
					}
				}

				// make sure the sender is stored as a participant of the context
				int senderUid = metadata.sender != null ? metadata.sender.uid : 0;
				{
					MessageParticipant sender = null;
					// A lookup by (cid, uid); when there is no sender, uid 0 is queried.
					Cursor cursor = store.query("mesgrxers", null,
		                                            "cid=? AND uid=?",
		                                            new String[]{Long.toString(cid),Integer.toString(senderUid)},
		                                            null,
		                                            null);
					if(cursor != null)
					{
						try
						{
							if(cursor.getCount() > 0)
							{
								sender = new MessageParticipant();
								cursor.moveToNext();
								// Columns are read by mesgrxers position: uid 1, username 2,
								// firstname 3, lastname 4, customer 5.
								sender.uid = cursor.getInt(1);
								sender.username = cursor.getString(2);
								sender.first = cursor.getString(3);
								sender.last = cursor.getString(4);
								sender.customer = cursor.getString(5);
							}
						}
						catch(Exception e)
						{
							Debugger.w(TAG, "Fail loadParticipantForContext cid="+cid+", uid="+senderUid+": " + e);
							sender = null;
						}
						finally
						{
							cursor.close();
						}
					}

					// A failed read also leaves sender null, which leads to another addParticipant
					// call.
					if(sender == null && metadata.sender != null)
					{
						addParticipant(cid, metadata.sender);
					}

					ContentValues values = new ContentValues();
					// The row id is set to the mid, so _id and mid hold the same value in every
					// metadata row inserted here.
					values.put("_id", metadata.mid);
					values.put("mid", metadata.mid);
					values.put("cid", cid);
					if(metadata.sender != null) values.put("msgfromid", metadata.sender.uid);
					ts = metadata.timestamp.getTime();
					Debugger.i(TAG, "add cid " + cid + " / mid " + metadata.mid + " to metadata in db, ts=" + ts + ",r=" + metadata.received);
					values.put("timestamp", ts);
					values.put("type", metadata.type);
					values.put("status", metadata.status);
					if(metadata.summary != null) values.put("summary", metadata.summary);
					values.put("total", metadata.total);
					values.put("received", metadata.received);
					values.put("opened", metadata.opened);
					// The return value is not checked; recordsAdded counts the attempt even if the
					// insert fails.
					store.insert("metadata", values);
					++recordsAdded;

					// The map is shared across passes, so one bundle per cid collects results from
					// the whole import.
					ContextBatch bundle = contextMap.get(cid);
					if(bundle == null)
					{
						bundle = new ContextBatch();
						bundle.cid = cid;
						contextMap.append(cid, bundle);
					}

					// Status 0 is what counts as unread here; other statuses add the context to
					// the map without changing its unread totals.
					if(metadata.status == 0)
					{
						if(bundle.unreadMessages == null)
						{
							bundle.unreadMessages = new ArrayList<MessageMetaData>();
						}

						bundle.unreadMessages.add(metadata);
						++bundle.unreadCount;
					}
				}
			}
		}

		// The transaction is committed unless the pass throws. Items were already removed from
		// pendingMetadata, so nothing from this pass is retried.
		store.setTransactionSuccessful();
		}
		finally
		{
			// Runs even if the pass throws; without setTransactionSuccessful every insert from the
			// pass is rolled back, while the items it took stay removed from the queue.
			store.endTransaction();
		}
		return recordsAdded;
	}

	/**
	 * Inserts a context row for the key, with the group name when given, and returns the new row
	 * id; no existing row is checked first.
	 */
	public final long createContext(String context, String group)
	{
		long cid = -1;
		ContentValues values = new ContentValues();
		values.put("context", context);
		if(group != null) values.put("name", group);
		// With Android's SQLiteDatabase.insert, a failure such as a duplicate key returns -1
		// instead of throwing.
		cid = store.insert("context", values);
		Debugger.i(TAG, "created new contextId=" + cid + " for context " + context);
		Debugger.s(TAG, "created new context group=" + (group != null ? group : ""));
		return cid;
	}

	/**
	 * Writes new total, received and opened counters to the metadata row with this mid. On success
	 * it returns a record carrying the row's cid; it returns null when no row matched or an
	 * exception occurred.
	 */
	public final MessageStatusRecord updateMessageStatus(MessageStatusMetaData metadata)
	{
		long cid = -1;
		String sMid = Long.toString(metadata.mid);
		Debugger.i(TAG, "update mid " + sMid + " MessageStatusMetaData in db");
		try
		{
			ContentValues values = new ContentValues();
			values.put("total", metadata.total);
			values.put("received", metadata.received);
			values.put("opened", metadata.opened);

			int numUpdated = store.update("metadata",
                                      		           values, "mid=?",
                                       		           new String[]{sMid});
			// The cid is looked up only after the update succeeds, which costs one more query.
			if(numUpdated > 0)
			{
				cid = getCidForMid(sMid);
				return new MessageStatusRecord(cid, metadata.mid, metadata.total, metadata.received, metadata.opened);
			}
			Debugger.w(TAG, "Nothing updated, count=" + numUpdated);
		}
		catch(Exception e)
		{
			Debugger.e(TAG, "Exception updating mesaage status metadata: ", e);
		}

		return null;
	}

	/**
	 * Inserts one mesgrxers row under the instance lock. (cid, uid) is UNIQUE, so a second insert
	 * for the same pair conflicts instead of adding a row.
	 */
	public final void addParticipant(long cid, MessageParticipant participant)
	{
		ContentValues values = new ContentValues();
		values.put("cid", cid);
		values.put("uid", participant.uid);
		values.put("username", participant.username);
		// Null first, last and customer values are stored as empty strings; username is stored as
		// given.
		String n = participant.first;
		if(n == null) n = "";
		values.put("firstname", n);
		n = participant.last;
		if(n == null) n = "";
		values.put("lastname", n);
		n = participant.customer;
		if(n == null) n = "";
		values.put("customer", n);
		Debugger.s(TAG, "add participant to cid=" + cid + ", " + participant.uid + ":" + participant.username);
		synchronized(this)
		{
			store.insert("mesgrxers", values);
		}
	}

	/**
	 * Maximum age of imported metadata in hours; 0 or less turns the age filter off.
	 */
	public long maxAgeHours = 0;

	/**
	 * uid of the local user, left out of group context keys in doNextPass.
	 */
	public int localUid = 0;

	/*
		Drops unprocessed metadata, stops the import thread and,
		if requested, clears all tables of the database.
	*/
	public final void reset(boolean removeDB)
	{
		// Order matters: the queue is emptied first so a running import ends its loop once its
		// sleep is interrupted.
		AppUtils.logBoolean("reset: ", removeDB, TAG);

		synchronized(pendingMetadata)
		{
			if(pendingMetadata.size() > 0)
			{
				Debugger.w("MDB", "Unprocessed meta data. Dropping items, count=" + pendingMetadata.size());
				pendingMetadata.clear();
			}
		}

		// The instance lock makes this wait for any doNextPass in progress. interrupt wakes the
		// import thread's sleep, and join waits at most 350 ms; failures are ignored.
		synchronized(this)
		{
			if(importThread != null)
			{
				Debugger.w("MDB", "mmd import thread running. stop it");
				try
				{
					importThread.interrupt();
					importThread.join(350);
				}
				catch(Exception e)
				{
				}
				Debugger.w("MDB", "mmd import thread stopped.");
			}
		}

		if(removeDB)
		{
			synchronized(this)
			{
				// Clears every row of all four tables and then runs VACUUM to shrink the file; the
				// tables themselves stay.
				store.delete("context", null, null);
				store.delete("metadata", null, null);
				store.delete("messages", null, null);
				store.delete("mesgrxers", null, null);
				store.vacuum();
			}
		} // removeDB

		Debugger.i(TAG, "reset exit");
	}

	/**
	 * Closes the store when the object is garbage-collected; the lock keeps the close from
	 * overlapping synchronized database work.
	 */
	@Override
	public final void finalize() throws Throwable
	{
		Debugger.w(TAG, "close db");
		synchronized(this)
		{
			store.close();
		}
		super.finalize();
	}

	/**
	 * Fills each message from the messages table by mid. The message column goes into sourceName
	 * and the image column into tag, and consumed is set to false. Messages with no stored row are
	 * left as they were.
	 */
	public final void loadContentIntoMessages(KeyEventMetaData messages[])
	{
		AppUtils.logCount(AppUtils.newStringBuilder("loadContentIntoMessages: count="),
			messages.length,
			TAG);
		for(KeyEventMetaData msg : messages)
		{
			long mid = msg.mid;
			// One query per message, each limited to a single row.
			Cursor cursor = store.query("messages",
                                        			null,
                                        			"mid=?",
		          		                	new String[]{Long.toString(mid)},
                                        			null,
                                        			"1"); // one at a time
			if(cursor != null)
			{
				try
				{
					if(cursor.getCount() > 0)
					{
						cursor.moveToNext();

						msg.consumed = false;

						// Columns by position in messages: mid 1, message 2, image 3.
						int actualMid = cursor.getInt(1);
						msg.sourceName = cursor.getString(2);
						msg.tag = cursor.getString(3);

						Debugger.v(TAG, "Got content for actual mid=" + actualMid + ", requested mid=" + msg.mid + ", textExists=" + (msg.sourceName != null));
						Debugger.sv(TAG, "Got content for actual mid=" + actualMid + ", requested mid=" + msg.mid + ", text=" + msg.sourceName);
					}
				}
				catch(Exception e)
				{
					Debugger.i(TAG, "Fail loadContentIntoMessages: " + e);
				}
				finally
				{
					cursor.close();
				}
			}
		}
	}

	/**
	 * Returns the larger of the highest mid still queued and the mid of the newest stored metadata
	 * row by timestamp; -1 when both are empty.
	 */
	public final long getMostRecentMid()
	{
		long mid = -1;
		synchronized(pendingMetadata)
		{
			for(MessageMetaData mmd : pendingMetadata)
			{
				if(mmd.mid > mid)
					mid = mmd.mid;
			}
		}

		// The stored candidate is the newest row by timestamp among rows whose mid is below
		// Integer.MAX_VALUE, which is not necessarily the row with the largest mid.
		Cursor cursor = store.query("metadata",
                                			new String[]{"mid"},
                                			"mid<?",
                                			new String[]{Integer.toString(Integer.MAX_VALUE)},
                                			"timestamp DESC",
                                			"1"); // one at a time
		if(cursor != null)
		{
			try
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToNext();
					long hmid = cursor.getLong(0);
					if(hmid > mid)
					{
						mid = hmid;
					}
				}
			}
			catch(Exception e)
			{
				Debugger.i(TAG, "Fail getMessageMidsOlderThan: " + e);
			}
			finally
			{
				cursor.close();
			}
		}

		Debugger.i(TAG, "getMostRecentMid: " + mid);
		return mid;
	}

	/**
	 * Deletes the metadata and body of one message. If the context then holds no metadata, it also
	 * deletes the context row and its participants. Returns true only when the context was
	 * deleted.
	 */
	public final boolean deleteMessage(long cid, String mid)
	{
		Debugger.i(TAG, "deleteMessage, mid=" + mid);
		boolean contextDeleted = false;

		store.beginTransaction();
		store.delete("metadata", "mid=?", new String[]{mid});
		store.delete("messages", "mid=?", new String[]{mid});

		// Counted inside the same transaction, so it already reflects the delete above.
		int remainingMessages = countMessagesInContext(cid);
		if(remainingMessages <= 0 && cid >= 0)
		{
			contextDeleted = true;

			String sCid = Long.toString(cid);

			Debugger.i(TAG, "Deleting context " + sCid);
			store.delete("context", "_id=?", new String[]{sCid});
			store.delete("mesgrxers", "cid=?", new String[]{sCid});
		}

		// Commit and end are called directly, with no try/finally, so an exception thrown between
		// begin and here leaves the transaction open.
		store.setTransactionSuccessful();
		store.endTransaction();

		return contextDeleted;
	}

	/**
	 * Returns the cid of the metadata row with this mid, or -1 if no row exists or the read fails.
	 */
	public final long getCidForMid(String mid)
	{
		long cid = -1;
		Cursor cursor = store.query("metadata",
                                			new String[]{"cid"},
                                			"mid=?",
                                			new String[]{mid},
                                			null,
                                			"1"); // one at a time
		if(cursor != null)
		{
			try
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToNext();
					cid = cursor.getLong(0);
				}
			}
			catch(Exception e)
			{
				Debugger.i(TAG, "Fail getMessage: " + e);
			}
			finally
			{
				cursor.close();
			}
		}

		Debugger.i(TAG, "getCidForMid="+mid+", cid="+cid);
		return cid;
	}

	/**
	 * Turns a metadata cursor into KeyEventMetaData objects and then enriches them per context.
	 * The cursor must return full metadata rows in table column order; it is always closed.
	 * Returns null for a null or empty cursor.
	 */
	public final KeyEventMetaData[] readMessages(Cursor cursor)
	{
		KeyEventMetaData list[] = null;
		ArrayList<Long> keys = new ArrayList<Long>();
		if(cursor != null)
		{
			try
			{
				if(cursor.getCount() > 0)
				{
					list = new KeyEventMetaData[cursor.getCount()];
					int i = 0;
					while(cursor.moveToNext())
					{
						list[i] = new KeyEventMetaData();
						// Columns by metadata position: mid 1, cid 2, msgfromid 3, timestamp 4,
						// type 5, status 6, summary 7, total 8, received 9, opened 10.
						list[i].mid = cursor.getLong(1);
						long cid = cursor.getLong(2);

						list[i].timing = new KeyTiming();
						// The cid is stored in timing.timestamp; the loop below matches messages
						// to their context through this field.
						list[i].timing.timestamp = cid;

						// Each distinct cid is collected once, so context info and participants
						// are loaded once per context rather than once per message.
						if(!keys.contains(cid))
							keys.add(cid);

						list[i].sender = new MessageParticipant();
						list[i].sender.uid = cursor.getInt(3);
						long tsInMs = cursor.getLong(4);
						list[i].timestamp = new Date(tsInMs);
						list[i].type = cursor.getInt(5);
						list[i].status = cursor.getInt(6);
						list[i].summary = cursor.getString(7);
						list[i].total = cursor.getInt(8);
						list[i].received = cursor.getInt(9);
						list[i].opened = cursor.getInt(10);
						Debugger.i(TAG, "Got mid " + list[i].mid);
						++i;
					}
				}
			}
			catch(Exception e)
			{
				Debugger.w(TAG, "Fail getMessageMetaData: " + e);
				Debugger.s(TAG, "Fail getMessageMetaData, query=" + cursor.toString() + ": " + e);
			}
			finally
			{
				cursor.close();
			}
		}

		// get contextInfo and all particpants for unique set of cids
		if(keys.size() > 0)
		{
			Debugger.i(TAG, AppUtils.newStringBuilder("Get info and participants for ").append(keys.size()).append(" unique contexts").toString());
			// Messages are grouped through their cid. A context whose row is missing is logged and
			// its messages keep only the fields read from the cursor.
			for(long cid : keys)
			{
				ContextInfo contextInfo = getContextInfo(cid);
				if(contextInfo == null)
				{
					Debugger.e(TAG, "MessageConextInfo null for cid="+cid);
				}

				MessageParticipant allParticipants[] = loadParticipants(cid);
				for(KeyEventMetaData src : list)
				{
					if(contextInfo == null) continue;
					// Both sides hold the cid: getContextInfo puts the context _id into
					// contextInfo.timestamp.
					if(src.timing.timestamp == contextInfo.timestamp)
					{
						// copy the group id and member uids parsed from the context key
						src.timing.code = contextInfo.code;
						src.timing.keyCodes = contextInfo.keyCodes;
						// Group fields are set only for group contexts; contact contexts have code
						// -1.
						if(contextInfo.code > 0)
						{
							src.gid = contextInfo.code;
							src.group = contextInfo.groupName;
						}
						if(allParticipants != null)
						{
							// The sender's name fields are copied from the stored participant with
							// the same uid, if there is one.
							MessageParticipant local = src.sender;

							for(MessageParticipant remote : allParticipants)
							{
								if(remote.uid == local.uid)
								{
									local.username = remote.username;
									local.first = remote.first;
									local.last = remote.last;
									local.customer = remote.customer;
									break;
								}
							}

							// every message gets the full participant list of its context
							src.receivers = allParticipants;
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * Number of metadata rows with this cid; 0 when none exist or the query fails.
	 */
	public final int countMessagesInContext(long cid)
	{
		Cursor cursor = store.query("metadata",
			                                   new String[]{"_id"},
                                        		   "cid=?",
                                        		   new String[]{Long.toString(cid)},
                                        		   null,
                                        		   null);

		int count = 0;
		if(cursor != null)
		{
			try
			{
				count = cursor.getCount();
			}
			catch(Exception e)
			{
				Debugger.i(TAG, "Fail getMessageCount: " + e);
			}
			finally
			{
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * Reads every mesgrxers row of the context into an array in cursor order; returns null when
	 * the context has no participants.
	 */
	public final MessageParticipant[] loadParticipants(long cid)
	{
		MessageParticipant allParticipants[] = null;

		Cursor subCursor = store.query("mesgrxers",
			                                   null,
                                        		   "cid=?",
                                        		   new String[]{Long.toString(cid)},
                                        		   null,
                                        		   null);

		if(subCursor != null)
		{
			try
			{
				if(subCursor.getCount() > 0)
				{
					allParticipants = new MessageParticipant[subCursor.getCount()];
					int i = 0;
					while(subCursor.moveToNext())
					{
						allParticipants[i] = new MessageParticipant();
						// Same column positions as the schema: uid 1, username 2, firstname 3,
						// lastname 4, customer 5.
						allParticipants[i].uid = subCursor.getInt(1);
						allParticipants[i].username = subCursor.getString(2);
						allParticipants[i].first = subCursor.getString(3);
						allParticipants[i].last = subCursor.getString(4);
						allParticipants[i].customer = subCursor.getString(5);

						Debugger.s(TAG, "got receiver for cid=" + cid + ", " + allParticipants[i].uid + ":" + allParticipants[i].username);
						++i;
					}
				}
			}
			catch(Exception e)
			{
				Debugger.w(TAG, "Fail loadParticipantsForContext cid="+cid+": " + e);
			}
			finally
			{
				subCursor.close();
			}
		}
		return allParticipants;
	}

	/**
	 * Builds a contact context key from uids sorted in place: [7,3] becomes "C:3,7,". Null gives
	 * "C:". Every uid is followed by a comma, and getContextInfo depends on that form when it
	 * parses the key.
	 */
	public final String buildContactKey(int[] ids)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("C:");
		if(ids != null)
		{
			// Sorting makes the key independent of the order the uids arrived in, and it also
			// reorders the caller's array.
			Arrays.sort(ids);

			for(int uid : ids)
			{
				sb.append(uid);
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a group context key: gid 12 with uids [5,2] becomes "G:12,2,5,". The first comma ends
	 * the gid, which getContextInfo uses to split the key.
	 */
	public final String buildGroupKey(int gid, int ids[])
	{
		StringBuilder sb = new StringBuilder("G:" + gid + ",");

		if(ids != null)
		{
			Arrays.sort(ids);

			for(int uid : ids)
			{
				sb.append(uid);
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/*
		Get context ID or -1 if it does not exist.
	*/
	public final long getContextIdFor(String contextStr)
	{
		Debugger.i(TAG, "getContextIdFor " + contextStr);
		long contextId = -1;
		// Exact match on the UNIQUE context column; column 0 of the row is _id.
		Cursor cursor = store.query("context",
                                			null,
                                			"context=?",
		                                	new String[]{contextStr},
                                			null,
                                			"1"); // only get 1
		if(cursor != null)
		{
			try
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToNext();
					contextId = cursor.getLong(0);
				}
			}
			catch(Exception e)
			{
				Debugger.i(TAG, "Fail getContextId: " + e);
			}
			finally
			{
				cursor.close();
			}
		}
		return contextId;
	}

	/**
	 * Counts metadata rows matching a caller-built WHERE clause; no selection arguments are bound,
	 * so the clause must be complete SQL. Returns 0 on failure.
	 */
	public final int countUnopened(String sql)
	{
		int count = 0;
		Cursor cursor = store.query("metadata",
                                        		new String[]{"_id"},
                                        		sql,
                                        		null,
                                        		null,
                                        		null);
		if(cursor != null)
		{
			try
			{
				count = cursor.getCount();
			}
			catch(Exception e)
			{
				Debugger.i(TAG, "Fail getUnopenedMessageCount: " + e);
			}
			finally
			{
				cursor.close();
			}
		}

		Debugger.i(TAG, "got " + count + " unopened messages");
		return count;
	}

	/**
	 * Parses a comma-separated uid list such as "3,7," into [3,7]. Null input throws inside the
	 * try and returns null, and so does an empty string.
	 */
	public final int[] parseIdList(String idList)
	{
		int[] keyCodes = null;
		try
		{
			// Java's split drops trailing empty strings, so "3,7," gives two items; "" gives one
			// empty item, which the check below turns into a count of 0.
			String sids[] = idList.split(",");
			if(sids.length > 0)
			{
				int count = sids.length;
				// Blank items are skipped while filling, so only a blank last item is subtracted
				// from count in advance.
				if(sids[sids.length - 1] == null || sids[sids.length - 1].length() <= 0)
				{
					--count; // blank item at end of string
				}
				if(count > 0)
				{
					keyCodes = new int[count];
					int index = 0;
					for(String sid : sids)
					{
						if(sid != null && sid.length() > 0)
						{
							keyCodes[index++] = Integer.parseInt(sid);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return keyCodes;
	}

	/*
		Loads a context row and parses its key into the group id
		and the uids that belong to the context.
	*/
	public final ContextInfo getContextInfo(long contextId)
	{
		// Returns null when no context row has this id.
		ContextInfo contextInfo = null;
		String contextStr = null;
		Cursor cursor = store.query("context",
                                			null,
                                			"_id=?",
                                			new String[]{Long.toString(contextId)},
                                			null,
                                			"1");
		if(cursor != null)
		{
			try
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToNext();
					contextStr = cursor.getString(1);
					Debugger.i(TAG, "Got contextStr=" + contextStr);

					contextInfo = new ContextInfo();
					// The context _id is stored in the inherited timestamp field; readMessages
					// matches messages on it.
					contextInfo.timestamp = contextId;
					contextInfo.groupName = cursor.getString(2);
					contextInfo.lastMid = cursor.getInt(3);
				}
			}
			catch(Exception e)
			{
				Debugger.i(TAG, "Fail getMessageContextInfo: " + e);
			}
			finally
			{
				cursor.close();
			}
		}

		// dirty parsing work
		if(!(contextStr == null || contextInfo == null))
		{
			try
			{
				// Keys beginning with "G" are group keys. Example "G:12,2,5,": the first comma is
				// at index 4, so code = 12 and keyCodes = [2,5].
				if(contextStr.length() > 2 && contextStr.startsWith("G"))
				{
					int gidEnd = contextStr.indexOf(",");
					if(gidEnd > 0)
					{
						contextInfo.code = Integer.parseInt(contextStr.substring(2, gidEnd));
						// second part of string is list of src.receivers.uid
						contextInfo.keyCodes = parseIdList(contextStr.substring(gidEnd + 1));
					}
					else
					{
						// A group key with no comma gives just the gid, and keyCodes stays unset.
						contextInfo.code = Integer.parseInt(contextStr.substring(2));
					}
				}
				else
				{
					// Contact keys get code -1; the uids are read from everything after the "C:"
					// prefix, so "C:3,7," gives [3,7].
					contextInfo.code = -1;
					contextInfo.keyCodes = parseIdList(contextStr.substring(2));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else Debugger.i(TAG, "double suck");

		return contextInfo;
	}

	/**
	 * Returns every mid stored for the context in cursor order; the list is empty when there are
	 * none or the read fails.
	 */
	public final ArrayList<Long> getMidsForContext(long cid)
	{
		ArrayList<Long> allMids = new ArrayList<Long>();
		// The cid is a long, so building the clause by concatenation yields only digits and an
		// optional minus sign.
		Cursor cursor = store.query("metadata",
			                                new String[]{"mid"},
                                     			"cid=" + cid,
                                     			null,
                                     			null,
                                     			null);
		if(cursor != null)
		{
			try
			{
				if(cursor.getCount() > 0)
				{
					while(cursor.moveToNext())
					{
						allMids.add(cursor.getLong(0));
					}
				}
			}
			catch(Exception e)
			{
				Debugger.w(TAG, "Fail deleteContext: " + e);
			}
			finally
			{
				cursor.close();
			}
		}

		return allMids;
	}
} // class MessageDatabase
