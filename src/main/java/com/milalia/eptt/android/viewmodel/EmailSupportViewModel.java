/*
 * A small view model that hands a support message to EmailSupportUseCase on a coroutine in its own
 * scope.
 */
package com.milalia.eptt.android.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import com.milalia.eptt.android.domain.EmailSupportUseCase;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class EmailSupportViewModel extends ViewModel {

    public final EmailSupportUseCase emailSupportUseCase;

    /**
     * Returns at once without a result. The send runs in the view-model scope, so it is cancelled
     * if the view model is cleared before it finishes.
     */
    public static void sendEmailSupport(EmailSupportViewModel viewModel, String message) {
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> viewModel.emailSupportUseCase.emailSupport(message, null, continuation));
    }

    public EmailSupportViewModel(EmailSupportUseCase useCase) {
        super();
        this.emailSupportUseCase = useCase;
    }
}
