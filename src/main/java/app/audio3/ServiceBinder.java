/*
 * Binder that hands the service object passed at construction to clients that bind, through its
 * public service field.
 */
package app.audio3;

import android.os.Binder;

import com.milalia.eptt.android.service.ESChatService;

public final class ServiceBinder extends Binder {
    public ESChatService service;

    public ServiceBinder(ESChatService service) {
        this.service = service;
    }

}
