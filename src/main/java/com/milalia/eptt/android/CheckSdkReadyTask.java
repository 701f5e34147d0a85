/*
 * Timer task that reruns the service readiness check when its timer fires.
 */
package com.milalia.eptt.android;

import java.util.TimerTask;

public final class CheckSdkReadyTask extends TimerTask {
    public void run() {
        ESChatServiceConnection.checkSdkReady();
    }
}
