/*
 * Runs one-shot timers on two paths: a scheduled executor and one exact wake-up alarm broadcast.
 * Each armed TimerTask2 has one TimerEntry, kept in expiryTimes under its wall-clock expiry and in
 * futures with its executor future. Both maps change only under the expiryTimes lock. Whichever
 * path reaches an entry first removes it from both and calls observer.timerExpired, so the other
 * path then finds nothing. setTimer and cancelTimer finish through handleAlarmIntent, which
 * expires overdue entries and re-arms the alarm for the earliest remaining one; a pending timer
 * named SampleTimer holds a partial wake lock.
 */
package app.core3;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import app.core.TimerTypes;

import com.milalia.eptt.jcommon.Debugger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AlarmTimerManager implements TimerTypes {
	public final PendingIntent alarmIntent;
	/**
	 * Keyed by entry identity, since TimerEntry does not override equals or hashCode. A re-arm
	 * reuses the same entry object, so its new future replaces the old one under the same key.
	 */
	public final HashMap<TimerEntry, ScheduledFuture<TimerEntry>> futures;
	/**
	 * Maps expiry time in System.currentTimeMillis terms to a TimerEntry, so firstKey is the next
	 * due timer. setTimer keeps keys unique by shifting collisions. It is also the lock for all
	 * timer state.
	 */
	public final TreeMap expiryTimes = new TreeMap<>();
	public final AlarmManager alarmManager;
	public final PowerManager powerManager;

	/**
	 * Must be set before any executor-path expiry runs, because TimerEntry.run calls it directly.
	 */
	public TimerMarker observer = null;
	public final ScheduledThreadPoolExecutor executor;
	public PowerManager.WakeLock wakeLock;

	public AlarmTimerManager(Context context, Class alarmReceiverClass) {
		this.futures = new HashMap<>(12);
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, alarmReceiverClass);
		alarmIntent.setAction("com.milalia.eptt.android.common.core.ALARM");
		this.alarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
		this.executor = new ScheduledThreadPoolExecutor(6);
		this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		// setup a one minute watchdog timer
		WatchdogTimer watchdogTimer = new WatchdogTimer();
		// Keeps at least one timer pending, so an alarm stays scheduled even with no other timers.
		setTimer(watchdogTimer, 60 * 1000);
	}

	public final class WatchdogTimer extends TimerTask2 {
		public WatchdogTimer() {
			this.name = "WatchdogTimer";
		}

		@Override
		public final void expired() {
			// Re-arms itself each minute until cancelled or cleared by stopAllTimers.
			setTimer(this, 60 * 1000);
		}
	}

	/**
	 * Returns the app's internal files directory as a string, or null after logging when the
	 * context or directory is null.
	 */
	synchronized public static String getDebugDirectoryName(final Context ctx) {
		File result = null;

		if (ctx == null)
			Log.w("RU", "Fail getRootDirectory: null");
		else {
			File dir = ctx.getFilesDir();

			if (dir == null)
				Log.w("RU", "Fail getRootDirectory: root: dir=null");
			else
				result = dir;
		}

		if (result != null) {
			final String strResult = result.toString();
			Log.i("RU", "getDebugDirectoryName:" + strResult);
			return strResult;
		} else {
			return null;
		}
	}

	public final class TimerEntry implements Runnable {
		public TimerTask2 timer;
		public long expiresAt;

		public TimerEntry(TimerTask2 task, long expiry) {
			timer = task;
			expiresAt = expiry;
		}

		@Override
		public final void run() {
			synchronized (expiryTimes) {
				// cancel(false) does not stop a run that has already started. A run that gets the
				// lock after its entry was cancelled or re-armed therefore finds no due future and
				// does nothing.
				ScheduledFuture<TimerEntry> f = futures.get(this);
				// A delay of zero or less means this future is the one now due. After a re-arm,
				// the entry maps to a newer future that still has time left, so the old run is
				// ignored.
				if (f != null && f.getDelay(TimeUnit.NANOSECONDS) <= 0) {
					futures.remove(this);
					Debugger.i("RU", "expiring timer " + timer.toString());
					releaseSampleWakeLock(timer);
					// Uses the current expiresAt, which a later collision in setTimer may have
					// moved down, so the matching key is removed.
					AlarmTimerManager.this.expiryTimes.remove(expiresAt);
					observer.timerExpired(timer);
				} else {
					Debugger.w("RU", "timer " + this.timer.toString() + " no longer in active timers");
				}
			}
		}
	}

	private void releaseSampleWakeLock(TimerTask2 task) {
		// Matches by toString, so any task whose text is exactly SampleTimer counts.
		if ("SampleTimer".equals(task.toString())) {
			Debugger.i("RU", "Disable wake lock");
			if (null != this.wakeLock && this.wakeLock.isHeld()) {
				this.wakeLock.release();
			}
		}
	}

	public final void cancelTimer(TimerTask2 task) {
		synchronized (expiryTimes) {
			TimerEntry entry = findEntry(task);
			if (entry != null) {
				// The wake lock is held only while the timer named "SampleTimer" is pending. It is
				// released here, when it expires and in stopAllTimers.
				releaseSampleWakeLock(task);

				cancelFuture(entry);
				expiryTimes.remove(entry.expiresAt);

				// There is only one alarm intent shared by all timers,
				// so it is cancelled only when no timers remain.
				if (expiryTimes.size() == 0) {
					Debugger.i("RU", "CANCELING ALARM");
					alarmManager.cancel(alarmIntent);
				} else {
					// Re-arms the shared alarm for the new earliest timer and expires any timers
					// already overdue.
					handleAlarmIntent();
				}
			}
		}
	}

	public final void cancelFuture(TimerEntry entry) {
		Future<TimerEntry> f = futures.get(entry);
		if (f != null) {
			f.cancel(false);
			futures.remove(entry);
		}
	}

	public final TimerEntry findEntry(TimerTask2 task) {
		synchronized (expiryTimes) {
			// Linear scan comparing by reference. The lock is reentrant, so callers already
			// holding it can call this.
			for (Object value : expiryTimes.values()) {
				TimerEntry entry = (TimerEntry) value;
				if (entry.timer == task) {
					return entry;
				}
			}
			return null;
		}
	}

	public final void setTimer(TimerTask2 task, long delay) {
		long expiry;
		TimerEntry thisEntry;
		TimerEntry oldEntry;

		synchronized (expiryTimes) {
			thisEntry = findEntry(task);
			// A re-arm counts from now and replaces the old expiry; it does not extend it.
			expiry = now() + delay;

			if (thisEntry == null) {
				// not a running timer
				thisEntry = new TimerEntry(task, expiry);
			} else {
				// time to kill the existing timer
				cancelFuture(thisEntry);
				expiryTimes.remove(thisEntry.expiresAt);
				thisEntry.expiresAt = expiry;
			}
			Debugger.v("RU", "Setting timer " + task + " for " + delay + ", expiresAt: " + expiry);

			if ("SampleTimer".equals(task.toString())) {
				Debugger.i("RU", "Acquire wake lock");
				if (null == wakeLock) wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LogcatObserver.logTag + ":" + "TimerWakeLock");
				// The ten-minute timeout bounds the hold if the timer is never cancelled or
				// expired. A lock that is already held is neither re-acquired nor extended.
				if (!wakeLock.isHeld()) wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
			}

			futures.put(thisEntry, (ScheduledFuture<TimerEntry>) executor.schedule(thisEntry, delay, TimeUnit.MILLISECONDS));
			// an entry already stored at the same time is moved one millisecond earlier
			while ((oldEntry = (TimerEntry) expiryTimes.put(expiry, thisEntry)) != null) {
				Debugger.w("RU", "bumping timer " + oldEntry.timer + " down one");
				thisEntry = oldEntry;
				expiry--;
				thisEntry.expiresAt = expiry;
			}
		}
		handleAlarmIntent();
	}

	public final boolean hasTimer(TimerTask2 t) {
		return findEntry(t) != null;
	}

	// expires every timer whose time has passed, then schedules the
	// alarm for the next one
	public final void handleAlarmIntent() {
		Debugger.v("RU", "handleAlarmIntent");
		synchronized (expiryTimes) {
			long thisTime = now();
			while (expiryTimes.size() > 0) {
				Long headTime = (Long) expiryTimes.firstKey();
				long lateness;
				TimerEntry timer;

				// Only entries strictly earlier than now expire here; one due exactly at thisTime
				// waits for its future or the next alarm.
				if (headTime < thisTime) {
					timer = (TimerEntry) expiryTimes.remove(headTime);
					if (timer != null) {
						// Cancelling the future stops the executor from firing this timer again. A
						// run that has already started finds no future and does nothing.
						cancelFuture(timer);
						lateness = thisTime - headTime;

						Debugger.v("RU", "expiring timer " + timer.timer.toString() + ", was delayed by " + lateness);

						releaseSampleWakeLock(timer.timer);

						if (observer != null) {
							observer.timerExpired(timer.timer);
						} else {
							Debugger.e("RU", "observer was null when expiring timer " + timer.timer.toString());
						}
					} else {
						Debugger.w("RU", "null timer object in handleAlarmInent");
					}
				} else {
					break;
				}
			}
			scheduleAlarm();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public final void scheduleAlarm() {
		// if anything left in the queue, schedule a hardware alarm
		if (expiryTimes.size() > 0) {
			long delay = (long) expiryTimes.firstKey() - now();
			Debugger.v("RU", "SETTING ALARM TIMEOUT FOR: " + expiryTimes.firstKey() + " in " + delay + " ms");

			// Above API level R, exact alarms require canScheduleExactAlarms; without it no alarm
			// is set, and only the executor path fires timers.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && !alarmManager.canScheduleExactAlarms()) {
				Debugger.w("RU", "Fail: SETTING ALARM TIMEOUT FOR: " + expiryTimes.firstKey() + " in " + delay + " ms");
			} else {
				// RTC_WAKEUP uses the same wall clock as now() and wakes the device. Because every
				// call uses the same PendingIntent, each call replaces the previous alarm.
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (long) expiryTimes.firstKey(), alarmIntent);
			}
		}
	}

	public final long now() {
		return System.currentTimeMillis();
	}

	public final void stopAllTimers() {
		Debugger.i("RU", "stopAllTimers");
		synchronized (expiryTimes) {
			// Removing through the iterator empties futures while walking it; runs already started
			// then find no future.
			Iterator<TimerEntry> it = futures.keySet().iterator();
			for (; it.hasNext(); ) {
				TimerEntry e = it.next();
				Future<TimerEntry> f = futures.get(e);
				if (f != null) {
					f.cancel(false);
				}
				it.remove();
			}
			// Also drops the watchdog, so nothing stays pending until setTimer is called again.
			expiryTimes.clear();
			alarmManager.cancel(alarmIntent);

			Debugger.i("RU", "Disable wake lock");
			if (null != this.wakeLock && this.wakeLock.isHeld()) {
				this.wakeLock.release();
			}
		}
	}
}
