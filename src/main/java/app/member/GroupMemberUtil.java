package app.member;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.ui2.StatusIconMapper;
import com.milalia.eptt.core.common.GroupList;
import com.syscom.eptt.android.R;

/**
 * Presence look of a group on the group screens: the icon behind the group row and the presence
 * text in the member list header. The icon takes the contacts' presence codes (0 to 8).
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

    /**
     * The presence text of the group: the core gives a group 2 while another of its members is
     * registered and 0 otherwise (not a contact's codes), so it reads available or unavailable.
     */
    public String getGroupPresence(GroupList.Entry group) {
        return context.getString(
                group.getPresence() != 0 ? R.string.presence_available : R.string.presence_unavailable);
    }
}
