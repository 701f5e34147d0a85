/*
 * Reports whether the app may post notifications, using the NotificationManager fetched once at
 * construction. From API 24 the manager answers directly. On older versions the notification
 * app-op is checked through reflection on AppOpsManager.
 */
package app.compat;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

public final class NotificationStatus {

	public final NotificationManager notificationManager;

	public final Context context;

	public NotificationStatus(Context context) {

		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Checks if notifications are enabled.
	 *
	 * @return true if notifications are enabled.
	 */
	public boolean areNotificationsEnabled() {

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return notificationManager.areNotificationsEnabled();
		}
		else {
			final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			final ApplicationInfo applicationInfo = context.getApplicationInfo();
			final String packageName = context.getApplicationContext().getPackageName();
			final int uid = applicationInfo.uid;

			// Defaults to true, so any reflection failure reports notifications as enabled.
			boolean result = true;

			try {
				Class<?> cls = Class.forName(AppOpsManager.class.getName());

				Method checkOpNoThrowMethod = cls.getMethod("checkOpNoThrow", int.class,
						int.class, String.class);
				// The field is static, so the object passed to get() is ignored.
				int value = (Integer)cls.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);

				// Mode 0 is AppOpsManager.MODE_ALLOWED; any other mode counts as disabled.
				result = (Integer)checkOpNoThrowMethod.invoke(appOpsManager, value, uid, packageName) == 0;
			} catch (ClassNotFoundException|NoSuchMethodException|NoSuchFieldException|InvocationTargetException|IllegalAccessException|RuntimeException ignored) {
			}

			return result;
		}
	}

	public static final Object sideChannelLock = new Object();

	public static HashSet enabledPackages = new HashSet<>();

	public static final Object listenerLock = new Object();
}
