/*
 * Holds four collaborators and answers one query: the contact entry for a user id, read through
 * contactListUseCase. Only commonUseCase is final, so callers may reassign the other three public
 * fields after construction.
 */
package map.state;

import androidx.lifecycle.ViewModel;

import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.core.common.ContactList;

import app.call3.CalleeCallController;
import app.call3.CoreFacade;
import app.util.CommonUtils;

public final class MapPinViewModel extends ViewModel {

    /**
     * The constructor's non-null checks cover only the values passed in, so a later assignment to
     * this field, dialogFactory or contactListUseCase is not checked.
     */
    public CalleeCallController callManager;
    public final CoreFacade commonUseCase;
    public DialogFactory dialogFactory;
    public ContactListUseCase contactListUseCase;

    /**
     * All four dependencies must be non-null.
     */
    public MapPinViewModel(CalleeCallController callManager, CoreFacade commonUseCase, ContactListUseCase contactListUseCase, DialogFactory dialogFactory) {
        super();
        // All four checks run, in parameter order, before any field is assigned.
        CommonUtils.checkNotNullParam(callManager, "callManager");
        CommonUtils.checkNotNullParam(commonUseCase, "commonUseCase");
        CommonUtils.checkNotNullParam(contactListUseCase, "contactListUseCase");
        CommonUtils.checkNotNullParam(dialogFactory, "dialogFactory");
        this.callManager = callManager;
        this.commonUseCase = commonUseCase;
        this.contactListUseCase = contactListUseCase;
        this.dialogFactory = dialogFactory;
    }

    /**
     * A null uid returns null without querying contactListUseCase. Otherwise the result comes
     * straight from getEntryByUid.
     */
    public final ContactList.Entry getContact(Integer uid) {
        if (uid == null) {
            return null;
        }
        return contactListUseCase.getEntryByUid(uid);
    }
}
