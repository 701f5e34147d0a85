package app.member;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.ui2.StatusIconMapper;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.Presence;
import com.syscom.eptt.android.R;

/**
 * Presence look of a group on the group screens: the icon behind the group row and the presence
 * text in the member list header. The core gives a group 2 while another of its members is
 * registered and 0 otherwise; both read as the contacts' available or unavailable look.
 */
public final class GroupMemberUtil {
    public final Context context;

    public GroupMemberUtil(Context context) {
        this.context = context;
    }

    /** The presence icon of the group: the contacts' available icon, or their unavailable one. */
    public Drawable getIconBackground(GroupList.Entry group) {
        return ContextCompat.getDrawable(context, StatusIconMapper.iconByStatus.get(
                group.getPresence() != 0 ? Presence.AVAILABLE : Presence.UNAVAILABLE));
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
