/*
 * A timer task that, on expiry, shows a missed-call notification for its call history entry
 * through the service's notification object.
 */
package app.audio3;

import app.core.TimerTypes;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.ESChatServiceNotification;
import com.milalia.eptt.core.common.CallHistEntry;

public final class MissedCallExpiry extends TimerTypes.TimerTask2{

    public final CallHistEntry entry;
    public final CoreServiceManager service;

    public MissedCallExpiry(CoreServiceManager service, CallHistEntry entry){
        this.service = service;
        this.entry = entry;
    }



    @Override
    public final void expired(){
        ESChatService service = this.service.service;

        ESChatServiceNotification serviceNotification = service.serviceNotification;

        // The notification object may be null, and in that case the expiry does nothing.
        if (serviceNotification != null){
            serviceNotification.missedCallNotify(this.entry);
        }
    }

}
