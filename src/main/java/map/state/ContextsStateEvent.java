/*
 * Holds the selection state of four map context buttons. applyContext switches them so that
 * exactly one is ENABLED. It mutates this object in place and returns it for chaining. equals and
 * hashCode read the same four fields.
 */
package map.state;

import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.viewmodel.ButtonStateEnum;

import app.util.CommonUtils;

/**
 * These properties set the contexts selections
 */
public final class ContextsStateEvent {

    /**
     * All four fields are public and mutable; since hashCode depends on them, an instance changed
     * while stored in a hash-based collection can no longer be found there.
     */
    public ButtonStateEnum allContacts;
    public ButtonStateEnum currentSelectedTxCall;
    public ButtonStateEnum contacts;
    public ButtonStateEnum group;

    public ContextsStateEvent(ButtonStateEnum allContacts, ButtonStateEnum currentSelectedTxCall, ButtonStateEnum contacts, ButtonStateEnum group) {
        super();
        CommonUtils.checkNotNullParam(allContacts, "allContacts");
        CommonUtils.checkNotNullParam(currentSelectedTxCall, "currentSelectedTxCall");
        CommonUtils.checkNotNullParam(contacts, "contacts");
        CommonUtils.checkNotNullParam(group, "group");
        this.allContacts = allContacts;
        this.currentSelectedTxCall = currentSelectedTxCall;
        this.contacts = contacts;
        this.group = group;
    }

    /**
     * Every field is first set to DISABLED, then one is enabled: for example GROUP leaves only
     * group ENABLED. Any other value, including null, falls through to enabling allContacts.
     */
    public final ContextsStateEvent applyContext(MapContextEnum mce) {
        allContacts = ButtonStateEnum.DISABLED;
        currentSelectedTxCall = ButtonStateEnum.DISABLED;
        contacts = ButtonStateEnum.DISABLED;
        group = ButtonStateEnum.DISABLED;

        if (mce == MapContextEnum.CURRENT_SELECTED_TX_CALL) {
            currentSelectedTxCall = ButtonStateEnum.ENABLED;
        } else if (mce == MapContextEnum.CONTACTS) {
            contacts = ButtonStateEnum.ENABLED;
        } else if (mce == MapContextEnum.GROUP) {
            group = ButtonStateEnum.ENABLED;
        } else {
            allContacts = ButtonStateEnum.ENABLED;
        }

        // Returns the same instance, not a copy, so every holder of this object sees the change.
        return this;
    }

    @Override
    public String toString() {
        return "ContextsStateEvent(allContacts=" + allContacts + ", currentSelectedTxCall=" + currentSelectedTxCall + ", contacts=" + contacts + ", group=" + group + ')';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContextsStateEvent)) {
            return false;
        }
        ContextsStateEvent other = (ContextsStateEvent) o;
        // Fields are compared with ==, so each must be the same object in both events.
        return allContacts == other.allContacts
                && currentSelectedTxCall == other.currentSelectedTxCall
                && contacts == other.contacts
                && group == other.group;
    }

    @Override
    public int hashCode() {
        int result = allContacts.hashCode();
        result = result * 31 + currentSelectedTxCall.hashCode();
        result = result * 31 + contacts.hashCode();
        result = result * 31 + group.hashCode();
        return result;
    }

}
