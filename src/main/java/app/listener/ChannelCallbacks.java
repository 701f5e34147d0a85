package app.listener;

import com.milalia.eptt.core.common.List;

/**
 * What the core session reports to the platform: errors, session state changes and updated
 * lists, and what it asks of it: the password to register with.
 */
public interface ChannelCallbacks {

    void reportError(int code, String details);

    String getPassword();

    void dispatchCode(int sessionState);

    void dispatchList(List list);
}
