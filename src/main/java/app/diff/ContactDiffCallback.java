/*
 * Tells DiffUtil how two lists of contact items differ, using the ContactList.Entry inside each
 * item. Rows pair by entry id, and a paired row stays unchanged only if all nineteen listed entry
 * fields agree. These run from names and phone and email details to presence, network, message and
 * call receiving flags, blocked and favorite. The old list and the facade go through
 * checkNotNullParam; the new list is stored as given.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.callevent.ChatContactItem;
import app.call3.CoreFacade;
import app.util.CommonUtils;

import com.milalia.eptt.core.common.ContactList;

import java.util.List;

public final class ContactDiffCallback extends DiffUtil.Callback {
    public final CoreFacade comparator;
    public final List<ChatContactItem> newList;
    public final List<ChatContactItem> oldList;

    public ContactDiffCallback(List<ChatContactItem> oldContactList, List<ChatContactItem> newList, CoreFacade cuc) {
        CommonUtils.checkNotNullParam(oldContactList, "oldContactList");
        CommonUtils.checkNotNullParam(cuc, "cuc");
        this.oldList = oldContactList;
        this.newList = newList;
        this.comparator = cuc;
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

        // Pairing uses only contactEntry.id, so a renamed contact keeps its row and is rebound in
        // place.
        return (oldList.get(oldItemPosition).contactEntry.id == newList.get(newItemPosition).contactEntry.id);
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Both items are reduced to their entries first, so fields of the item outside
        // contactEntry are never compared and a change only there does not rebind the row.
        ContactList.Entry oldEntry = oldList.get(oldItemPosition).contactEntry;
        ContactList.Entry newEntry = newList.get(newItemPosition).contactEntry;
        // Object fields go through equalsNullable and the rest through ==. The chain returns false
        // at the first difference, e.g. a contact who only became a favorite passes every line up
        // to favorite and fails there.
        return CommonUtils.equalsNullable(oldEntry.username, newEntry.username) &&
                CommonUtils.equalsNullable(oldEntry.firstName, newEntry.firstName) &&
                CommonUtils.equalsNullable(oldEntry.lastName, newEntry.lastName) &&
                oldEntry.hasPresence == newEntry.hasPresence &&
                CommonUtils.equalsNullable(oldEntry.countryCode, newEntry.countryCode) &&
                CommonUtils.equalsNullable(oldEntry.phoneNumber, newEntry.phoneNumber) &&
                CommonUtils.equalsNullable(oldEntry.emailAddress, newEntry.emailAddress) &&
                CommonUtils.equalsNullable(oldEntry.customer, newEntry.customer) &&
                oldEntry.networkType == newEntry.networkType &&
                CommonUtils.equalsNullable(oldEntry.networkDisplayName, newEntry.networkDisplayName) &&
                CommonUtils.equalsNullable(oldEntry.externalAlias, newEntry.externalAlias) &&
                oldEntry.rxMessages == newEntry.rxMessages &&
                oldEntry.hasLocation == newEntry.hasLocation &&
                oldEntry.rxAlertCalls == newEntry.rxAlertCalls &&
                oldEntry.rxBargeCalls == newEntry.rxBargeCalls &&
                oldEntry.rxMultiAdhocCalls == newEntry.rxMultiAdhocCalls &&
                oldEntry.blocked == newEntry.blocked &&
                oldEntry.favorite == newEntry.favorite &&
                oldEntry.presence == newEntry.presence;
    }

    @Override
    public final int getOldListSize() {
        return oldList.size();
    }

    @Override
    public final int getNewListSize() {
        return newList.size();
    }
}
