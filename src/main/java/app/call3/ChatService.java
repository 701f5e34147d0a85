package app.call3;

import app.audio3.ListController;
import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CoreServiceManager;

/**
 * The screens' way to the list management of the bound service: hands out the service's
 * ListController, or null while the service is unbound or not yet running.
 */
public final class ChatService {

    public ChatService() {
    }

    public ListController listController() {
        if (!ESChatServiceConnection.bound || ESChatServiceConnection.coreManager == null) {
            return null;
        }
        CoreServiceManager core = ESChatServiceConnection.coreManager.service.coreManager;
        return core != null ? core.callSession : null;
    }
}
