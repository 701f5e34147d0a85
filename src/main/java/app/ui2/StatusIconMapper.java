package app.ui2;

import android.widget.ImageView;

import com.syscom.eptt.android.R;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Maps contact status to status icon resource IDs.
 */
public final class StatusIconMapper {

    /**
     * Shared instance, so callers need not create their own mapper.
     */
    public static final StatusIconMapper instance = new StatusIconMapper();

    /**
     * Statuses 0 to 8. Statuses 1 and 6 share the green icon, and 2 and 7 share the red one.
     */
    public static final Map<Integer, Integer> iconByStatus = MapsKt.mapOf(
            new Pair<>(0, R.drawable.user_grey),
            new Pair<>(1, R.drawable.user_green),
            new Pair<>(2, R.drawable.user_red),
            new Pair<>(3, R.drawable.user_dnd),
            new Pair<>(4, R.drawable.user_green_qm),
            new Pair<>(5, R.drawable.user_silent),
            new Pair<>(6, R.drawable.user_green),
            new Pair<>(7, R.drawable.user_red),
            new Pair<>(8, R.drawable.user_grey_signed_out)
    );

    /**
     * Keys differ in meaning from iconByStatus: here 1 gives the grey icon and 2 the green one.
     */
    public static final Map<Integer, Integer> simpleIconByStatus = MapsKt.mapOf(
            new Pair<>(1, R.drawable.user_grey),
            new Pair<>(2, R.drawable.user_green)
    );

    /**
     * A status with no entry leaves the view's background and tag unchanged. The tag holds the
     * resource ID so callers can read which icon is shown.
     */
    public final void setStatusIcon(ImageView imageView, int status) {
        Integer iconResId = iconByStatus.get(status);
        if (iconResId != null) {
            int iconId = iconResId.intValue();
            imageView.setBackgroundResource(iconId);
            imageView.setTag(iconId);
        }
    }
}
