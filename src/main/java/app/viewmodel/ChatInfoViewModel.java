/*
 * Exposes a view model that holds a CoreFacade and reads a status string from the chat service
 * connection's static state. Nothing is cached, so every call to getServiceStatusText reads the
 * current value.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.ServiceBinder;
import app.call3.CoreFacade;

public final class ChatInfoViewModel extends ViewModel {

    public final CoreFacade commonUseCase;

    public ChatInfoViewModel(CoreFacade commonUseCase) {
        this.commonUseCase = commonUseCase;
        Debugger.i("VIVM", " messageVm Is defined here");
    }

    // Returns null while the service connection or its manager is not available.
    public final String getServiceStatusText() {
        String text = null;
        // The chain is read from static fields on every call, so the result is not tied to this
        // instance and can change between calls.
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager manager = binder.service.coreManager;
                if (manager != null) {
                    text = manager.statusText;
                }
            }
        }
        return text;
    }
}
