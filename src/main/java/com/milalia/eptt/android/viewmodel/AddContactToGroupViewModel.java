/*
 * Holds state for adding contacts to a group: id lists, contact and member lists, the selected
 * group, and LiveData for members and UI events. The constructor starts two coroutines in the
 * view-model scope, one for group member lists and one for list manager results, and keeps their
 * jobs so onCleared can cancel them. refreshGroupMembers passes the selected group to the
 * group-actions use case.
 */
package com.milalia.eptt.android.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.sdklisteners.ListManagerEventListener;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import kotlinx.coroutines.Job;
import app.callevent.ChatContactItem;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.groups.GroupActions;
import app.ui2.SingleLiveEvent;
import app.call3.ChatService;

public final class AddContactToGroupViewModel extends ViewModel {

    public final ChatService listManagementUseCase;
    public final GroupActions groupMembersUseCase;
    public final ContactListUseCase contactUseCase;
    public final ESChatEventListener eschatEventListener;
    public final ListManagerEventListener listManagerEventListener;
    public final ArrayList<Integer> selectedContactIds;
    public final ArrayList<Integer> addedContactIds;
    public final ArrayList<ContactList.Entry> contacts;
    public final ArrayList<ChatContactItem> groupMembers;
    public final MutableLiveData<ArrayList<ChatContactItem>> groupMembersData;
    public GroupList.Entry selectedGroup;
    public final SingleLiveEvent<UiEvent> uiEvents;
    public final HashSet<Job> coreObserverJobs;
    /**
     * Guards observeGroupMemberList so that a repeat call does not start duplicate observers;
     * onCleared resets it.
     */
    public boolean observersStarted;

    public AddContactToGroupViewModel(ChatService listMngUsc, GroupActions grpMembersUsc, ContactListUseCase contactUsc, ESChatEventListener eschatEventListener, ListManagerEventListener listManagerEventListener) {
        super();
        this.listManagementUseCase = listMngUsc;
        this.groupMembersUseCase = grpMembersUsc;
        this.contactUseCase = contactUsc;
        this.eschatEventListener = eschatEventListener;
        this.listManagerEventListener = listManagerEventListener;
        this.selectedContactIds = new ArrayList<>();
        this.addedContactIds = new ArrayList<>();
        this.contacts = new ArrayList<>();
        this.groupMembers = new ArrayList<>();
        this.groupMembersData = new MutableLiveData<>();
        this.uiEvents = new SingleLiveEvent<>();
        this.coreObserverJobs = new HashSet<>();
        Debugger.i("ACGPVM", "init");
        // Observers start here at construction, so there is no separate start call for callers to
        // make.
        this.observeGroupMemberList();
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        // Does nothing when observers never started. Otherwise it cancels each job with no cause,
        // empties the set and resets the flag.
        if (this.observersStarted) {
            Iterator<Job> iterator = this.coreObserverJobs.iterator();

            while (iterator.hasNext()) {
                iterator.next().cancel(null);
            }

            this.coreObserverJobs.clear();
            this.observersStarted = false;
        }

    }

    /**
     * Does nothing until selectedGroup is set; otherwise it logs the group name and passes the
     * group to openGroup.
     */
    public final void refreshGroupMembers() {
        GroupList.Entry gp = this.selectedGroup;
        if (gp != null) {
            Debugger.s("ACGPVM", " getting group member list for group " + (gp == null ? null : gp.name));
            this.groupMembersUseCase.openGroup(gp);
        }

    }

    public final void observeGroupMemberList() {
        if (!this.observersStarted) {
            // Each launch uses the view-model scope with default start, so it is scheduled at once
            // and ends when that scope is cancelled. Each launch builds a fresh observer object,
            // and the returned Job is kept for onCleared.
            this.coreObserverJobs.add(BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, (scope, continuation) -> new GroupMemberListObserver(this).observe(continuation)));
            this.coreObserverJobs.add(BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, (scope, continuation) -> new ListManagerResultObserver(this).observe(continuation)));
            this.observersStarted = true;
        }

    }

    /**
     * Events posted through uiEvents: Select carries an item position, and Dismiss is one shared
     * instance with no data.
     */
    public abstract static class UiEvent {

        public static final class Select extends UiEvent {
            public final int position;

            public Select(final int position) {
                this.position = position;
            }
        }

        public static final class Dismiss extends UiEvent {
            public static final Dismiss INSTANCE = new Dismiss();
        }
    }
}
