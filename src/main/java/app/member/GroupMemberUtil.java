package app.member;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.ui2.StatusIconMapper;
import com.milalia.eptt.core.common.GroupList;
import com.syscom.eptt.android.R;

/**
 * Presence look of a group on the group screens: the icon behind the group row and the presence
 * text in the member list header. Presence codes are those of contacts (0 to 8).
 */
public final class GroupMemberUtil {
    public final Context context;

    public GroupMemberUtil(Context context) {
        this.context = context;
    }

    /** The presence icon of the group, or null for a code StatusIconMapper has no icon for. */
    public Drawable getIconBackground(GroupList.Entry group) {
        Integer resId = StatusIconMapper.iconByStatus.get(group.getPresence());
        return resId != null ? ContextCompat.getDrawable(context, resId) : null;
    }

    /** The presence text of the group; codes outside 0 to 8 read as unknown. */
    public String getGroupPresence(GroupList.Entry group) {
        int resId;
        switch (group.getPresence()) {
            case 0: resId = R.string.presence_unavailable; break;
            case 1: resId = R.string.presence_available; break;
            case 2: resId = R.string.presence_in_call; break;
            case 3: resId = R.string.presence_dnd; break;
            case 4: resId = R.string.presence_not_responding; break;
            case 5: resId = R.string.presence_silent; break;
            case 6: resId = R.string.presence_urgent_comm_only; break;
            case 7: resId = R.string.presence_circuit_call; break;
            case 8: resId = R.string.presence_signed_out; break;
            default: resId = R.string.presence_unknown; break;
        }
        return context.getString(resId);
    }
}
