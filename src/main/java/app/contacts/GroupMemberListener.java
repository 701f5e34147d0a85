/*
 * Receives GroupMemberAdapter's requests: alert-call a member, clear selection on entering
 * multi-delete, remove members.
 */
package app.contacts;

import com.milalia.eptt.core.common.GroupMemberList;

public interface GroupMemberListener {
   void onAlertCall(final GroupMemberList.Entry member);

   void onClearSelection();

   void onRemoveContacts(final GroupMemberList.Entry[] members);
}
