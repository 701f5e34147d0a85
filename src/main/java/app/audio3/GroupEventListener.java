/*
 * Callback for a changed group entry, a session state code and a voice state flag.
 */
package app.audio3;

import com.milalia.eptt.core.common.GroupList;

public interface GroupEventListener {
    void onGroupChanged(GroupList.Entry entry, boolean z);

    void onSessionState(int i);

    void onVoiceState(boolean z);
}
