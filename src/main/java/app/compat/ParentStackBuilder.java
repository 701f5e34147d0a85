package app.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Utility class for constructing synthetic back stacks for cross-task navigation.
 */
public final class ParentStackBuilder implements Iterable<Intent> {
	public final ArrayList<Intent> intents = new ArrayList<>();
	public final Context context;

	public ParentStackBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Add the parent chain of the given activity to this builder.
	 *
	 * @param sourceActivity All parents of this activity will be added
	 * @return This builder for method chaining
	 */
	public ParentStackBuilder addParentActivities(ComponentName sourceActivity) {
		// Every parent is inserted at the same index, so each higher ancestor lands before the one
		// found earlier. For child C with parent P and grandparent G, the list gains G, then P.
		final int insertAt = intents.size();
		try {
			Intent parent = NavUtils.getParentActivityIntent(context, sourceActivity);
			while (parent != null) {
				intents.add(insertAt, parent);
				parent = NavUtils.getParentActivityIntent(context, parent.getComponent());
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
			// Parents added before the failing lookup stay in the list when this is thrown.
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	/**
	 * Start the task stack constructed by this builder.
	 */
	public void startActivities() {
		// The first intent becomes the task root, so an empty stack cannot be started.
		if (intents.isEmpty()) {
			throw new IllegalStateException("No intents added to TaskStackBuilder; cannot"
					+ " startActivities");
		}

		// This copy lets the root intent be replaced without changing the stored list.
		final Intent[] intents = this.intents.toArray(new Intent[this.intents.size()]);

		// The root activity starts a new, cleared task on top of home
		intents[0] = new Intent(intents[0]).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_TASK_ON_HOME);

		ContextCompat.startActivities(context, intents, null);
	}

	@Override
	@Deprecated
	public Iterator<Intent> iterator() {
		return this.intents.iterator();
	}
}
