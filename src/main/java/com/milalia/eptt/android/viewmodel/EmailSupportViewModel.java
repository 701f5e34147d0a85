package com.milalia.eptt.android.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import com.milalia.eptt.android.domain.EmailSupportUseCase;

import coroutine.CoroutineLauncher;

public final class EmailSupportViewModel extends ViewModel {

    public final EmailSupportUseCase emailSupportUseCase;

    /**
     * Returns at once; the send runs in viewModelScope and is cancelled if the view model is
     * cleared first.
     */
    public static void sendEmailSupport(EmailSupportViewModel viewModel, String message) {
        CoroutineLauncher.launch(ViewModelKt.getViewModelScope(viewModel), null, null,
                new EmailSupportFragmentViewModel$emailSupport$1(viewModel, message, null, null), 3);
    }

    public EmailSupportViewModel(EmailSupportUseCase useCase) {
        super();
        this.emailSupportUseCase = useCase;
    }
}
