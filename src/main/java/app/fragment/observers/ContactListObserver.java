/*
 * Observes contact-list LiveData in one of two modes chosen by kind. With a non-zero kind the
 * value is a ViewState, and a state that differs from the fragment's current one triggers onEmpty.
 * With kind 0 the value is a search query. During a call, a qualifying query switches the list
 * manager to contact search and is sent, trimmed, through the bound service's call session. The
 * contact use case's enabled flag is then cleared.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import app.audio3.ListController;
import app.audio3.ServiceBinder;
import app.util.CommonUtils;
import kotlin.text.StringsKt;
import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.fragment.ContactListFragment;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.android.viewmodel.ListManagerViewModel;
import com.milalia.eptt.android.viewmodel.ListManagerViewModel.Companion.SearchType;

public final class ContactListObserver implements Observer {
    public final int kind;
    public final ContactListFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        if (this.kind != 0) {
            ContactListFragment contactListFragment = this.fragment;
            ViewState viewState = (ViewState) obj;
            ContactListFragment.Companion companion = ContactListFragment.Companion;
            CommonUtils.checkNotNullParam(contactListFragment, "this$0");
            // onEmpty runs only when the emitted state differs from the fragment's own; an equal
            // state, including both being null, does nothing.
            if (!CommonUtils.equalsNullable(viewState, contactListFragment.getViewState())) {
                contactListFragment.onEmpty();
                return;
            }
            return;
        }
        ContactListFragment contactListFragment2 = this.fragment;
        String str2 = (String) obj;
        ContactListFragment.Companion companion2 = ContactListFragment.Companion;
        CommonUtils.checkNotNullParam(contactListFragment2, "this$0");
        if (contactListFragment2.isCallInProgress()) {
            // The query must be non-empty and local matches must be allowed. It also needs more
            // than two characters, unless the use case is enabled: "ab" waits until then, while
            // "abc" goes ahead.
            if ((str2 == null || str2.length() == 0) ^ true && contactListFragment2.getContactListViewModel().getContactListUseCase().getAllowLocalMatches() && (str2.length() > 2 || contactListFragment2.getContactListViewModel().getContactListUseCase().isEnabled())) {
                ListManagerViewModel listManagerViewModel = contactListFragment2.getListManagerViewModel();
                listManagerViewModel.setSearchType(SearchType.CONTACT);
                // Contact search runs only while the service is bound
                if (ESChatServiceConnection.bound) {
                    ServiceBinder binder = ESChatServiceConnection.coreManager;
                    if (binder != null) {
                        CoreServiceManager coreServiceManager = binder.service.coreManager;
                        // Trimming can leave nothing: "   " passes the length check above but is
                        // never sent.
                        if (coreServiceManager != null && StringsKt.trim((CharSequence) str2).toString().length() > 0) {
                            ListController listController = coreServiceManager.callSession;
                            if (listController != null) {
                                listController.sendStatus(false, StringsKt.trim((CharSequence) str2).toString());
                            }
                        }
                    }
                }
                // The enabled flag is cleared even when the service is unbound and nothing was
                // sent, so a forced search is used up by any qualifying query.
                contactListFragment2.getContactListViewModel().getContactListUseCase().setEnabled(false);
            }
        }
    }

    public ContactListObserver(ContactListFragment contactListFragment, int i) {
        this.kind = i;
        this.fragment = contactListFragment;
    }
}
