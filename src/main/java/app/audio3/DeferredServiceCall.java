/*
 * Captures a service and two strings so the email-support call can run later as a Runnable, with
 * the flag always passed as true.
 */
package app.audio3;

import com.milalia.eptt.android.service.EmailSupport;

public final class DeferredServiceCall implements Runnable {
    public final EmailSupport service;
    public final String arg1;
    public final String arg2;
    public final boolean flag;

    public DeferredServiceCall(EmailSupport service, String arg1, String arg2) {
        this.service = service;
        this.arg1 = arg1;
        this.arg2 = arg2;
        flag = true;
    }

    @Override
    public final void run() {
        // All three captured values and the flag are passed unchanged to the static
        // EmailSupport.sendEmailSupport call.
        EmailSupport.sendEmailSupport(service, arg1, arg2, flag);
    }
}
