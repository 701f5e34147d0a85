/*
 * Holds the compose screen's state: the current user id from the configuration and a toolbar title
 * built from the chosen recipients. The constructor stores its five collaborators, sets
 * placeholder values and then reads the user id. updateMessagingNames turns a list of contacts
 * into display names and publishes a title through composeStateLiveData.
 */
package app.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;
import app.dynamite.ContactNameFormatter;
import app.messaging.ContactResolver;
import app.call3.CoreFacade;
import app.call3.GroupListController;
import app.call3.MessagingRepository;

import java.util.ArrayList;

public final class ComposeViewModel extends ViewModel {

	public final MutableLiveData<MessageToolBarTitle> composeStateLiveData;

	@Nullable
	public Integer userId;

	@NonNull
	public MessageToolBarTitle composeState;
	@NonNull
	public ArrayList<String> messagingNames;

	public final CoreFacade commonUseCase;
	public final GroupListController groupUseCase;
	public final ContactListUseCase contactListUseCase;
	public final ContactResolver messagingContactUseCase;
	public final MessagingRepository messageUseCase;

	public ComposeViewModel(@NonNull final CoreFacade commonUseCase,
							@NonNull final GroupListController groupUsc,
							@NonNull final ContactListUseCase contListUsc,
							@NonNull final ContactResolver messContactUsc,
							@NonNull final MessagingRepository messageUseCase) {
		this.commonUseCase = commonUseCase;
		groupUseCase = groupUsc;
		contactListUseCase = contListUsc;
		messagingContactUseCase = messContactUsc;
		this.messageUseCase = messageUseCase;

		// Placeholder only; loadUserId at the end of the constructor replaces it before
		// construction finishes.
		userId = -1;

		composeState = new MessageToolBarTitle(-1, "");
		messagingNames = new ArrayList<>();
		composeStateLiveData = new MutableLiveData<>();

		loadUserId();
	}

	public final void loadUserId() {
		Debugger.i(TAG, "onStarted");
		Configuration configuration = commonUseCase.getConfiguration();
		// Becomes null, not -1, when no configuration is available, so readers of userId must
		// handle null.
		userId = configuration == null ? null : Integer.valueOf(configuration.userId);
	}

	/**
	 * Rebuilds messagingNames from scratch on every call. Two contacts formatted as A and B give
	 * the text A,B (comma, no space) with 0 and 1 as the other copy arguments; an empty list gives
	 * the compose_fragment string resource, null text and 2. Every title is copied from
	 * composeState, which this method does not change. setValue means it must run on the main
	 * thread.
	 */
	public final void updateMessagingNames(@NonNull ArrayList<ContactList.Entry> list) {
		messagingNames.clear();
		for (ContactList.Entry entry : list) {
			messagingNames.add(ContactNameFormatter.formatName(entry, false));
		}
		if (!messagingNames.isEmpty()) {

			MessageToolBarTitle newMessageToolBarTitle;

			if (messagingNames.size() > 1) {
				newMessageToolBarTitle = MessageToolBarTitle.copy( composeState,0, String.join(",", messagingNames),1);
			} else if (messagingNames.size() > 0) {
				newMessageToolBarTitle = MessageToolBarTitle.copy( composeState, 0, messagingNames.get(0), 1);
			} else {
				newMessageToolBarTitle = MessageToolBarTitle.copy(composeState,R.string.compose_fragment,null,2);
			}
			composeStateLiveData.setValue(newMessageToolBarTitle);
		} else {
			composeStateLiveData.setValue(MessageToolBarTitle.copy(composeState,R.string.compose_fragment,null,2));
		}
	}

	@Override
	public final void onCleared() {
		Debugger.i(TAG, "onCleared");
	}

	private static final String TAG = "CUVM";
}
