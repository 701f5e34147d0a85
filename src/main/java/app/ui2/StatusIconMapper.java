package app.ui2;

import android.widget.ImageView;

import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.core.common.Presence;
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
     * Keyed by presence. AVAILABLE and URGENT_COMM_ONLY share the green icon, and IN_CALL and
     * CIRCUIT_CALL share the red one.
     */
    public static final Map<Integer, Integer> iconByStatus = MapsKt.mapOf(
            new Pair<>(Presence.UNAVAILABLE, R.drawable.user_grey),
            new Pair<>(Presence.AVAILABLE, R.drawable.user_green),
            new Pair<>(Presence.IN_CALL, R.drawable.user_red),
            new Pair<>(Presence.DND, R.drawable.user_dnd),
            new Pair<>(Presence.NOT_RESPONDING, R.drawable.user_green_qm),
            new Pair<>(Presence.SILENT, R.drawable.user_silent),
            new Pair<>(Presence.URGENT_COMM_ONLY, R.drawable.user_green),
            new Pair<>(Presence.CIRCUIT_CALL, R.drawable.user_red),
            new Pair<>(Presence.SIGNED_OUT, R.drawable.user_grey_signed_out)
    );

    /**
     * Keyed by participant state, unlike iconByStatus: WAITING_FOR_ANSWER gives the grey icon and
     * JOINED the green one.
     */
    public static final Map<Integer, Integer> simpleIconByStatus = MapsKt.mapOf(
            new Pair<>(Participant.State.WAITING_FOR_ANSWER, R.drawable.user_grey),
            new Pair<>(Participant.State.JOINED, R.drawable.user_green)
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
