/*
 * Feeds channel-knob positions from a Sonim channel selector accessory into the audio channel
 * logic, and matches only the XP8, XP5S, XP5P and XP10 platform tunables. init() stores the
 * Context and obtains a CSMServiceProvider. setup() then runs both at once and from each service
 * connection callback, registering a CSM event listener and pushing the current channel if the
 * accessory is connected. Later connects, disconnects and channel changes arrive through that
 * event listener and are forwarded as onAttached, onDetached and selectChannel. The registered
 * listener must be a ChannelSelector.ChannelSelectorCallback, because every forward casts it.
 */
package com.milalia.eptt.android.common.sonim;

import android.content.Context;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP10;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5S;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP8;
import com.milalia.eptt.jcommon.Debugger;
import com.sonimtech.csmlib.CSMEventListener;
import com.sonimtech.csmlib.CSMManager;
import com.sonimtech.csmlib.CSMServiceProvider;
import com.sonimtech.spccservice.aidl.RSMInfo;

import app.audio3.ChannelSelector;
import app.privaren.ChannelInitializer;
import app.privaren.ChannelKeySource;

import app.layout.AppUtils;

public class SonimChannelSelector extends ChannelInitializer implements SonimSpccManager.ConnectionListener {
    private static final String TAG = "SCS";

    private ChannelKeySource.ChannelKeyListener listener = null;
    private Context ctx = null;
    private CSMServiceProvider csp = null;

    @Override
    public boolean isSequential() {
        return true;
    }

    @Override
    public boolean isInfinite() {
        return false;
    }

    @Override
    public boolean isManufacturerMatch() {
        PlatformTunables t = PlatformTunablesHelper.tunables();
        return t instanceof SonimXP8 || t instanceof SonimXP5S || t instanceof SonimXP5P || t instanceof SonimXP10;
    }

    /**
     * Does nothing if a provider already exists or no Context was given. On any exception the
     * provider stays null, so isAvailable() can try again later.
     */
    private void createCsp() {
        if (csp == null && ctx != null) {
            try {
                // The callback passed here logs the result and runs setup once the service connects.
                csp = CSMServiceProvider.get(ctx, result -> {
                    Debugger.w(TAG, "onServiceConnectionResult=" + result);
                    setup();
                });
                // setup() also runs here, not only from the callback, so it may run before the
                // service is connected and again afterwards.
                setup();
            } catch (Exception e) {
                Debugger.e(TAG, "Failed createCsp: " + e.toString());
                csp = null;
            }
        }
    }

    @Override
    public void init(Context _ctx) {
        Debugger.i(TAG, "init");
        ctx = _ctx;
        createCsp();
    }

    /**
     * Retries provider creation if needed, then returns true only when a CSM manager exists and
     * reports itself connected. The switched-on state is logged but does not affect the result.
     */
    @Override
    public boolean isAvailable() {
        if (csp == null && ctx != null) {
            createCsp();
        }
        CSMManager csm = null;
        try {
            if ( csp != null )
                csm = csp.get(ctx);
            if ( csm != null ) {
                String s = "isAvailable, connected=" + csm.isCSMConnected() + ", on=" + csm.isCSMSwitchedOn();
                Debugger.i(TAG, s);
                return csm.isCSMConnected();
            } else {
                Debugger.w(TAG, "Fail isAvailable: csm null");
            }
        } catch (Exception ex) {
            Debugger.e(TAG, "Exception getting SCS status. null it.");
            // Clearing the provider makes the next isAvailable() call build a new one.
            csp = null;
        }

        Debugger.i(TAG, "isAvailable, connected=false");
        return false;
    }

    /**
     * Gives -1 when there is no provider or manager, for example before init() or after
     * isAvailable() dropped the provider.
     */
    @Override
    public int getChannel() {
        CSMManager csm = null;
        if ( csp != null ) {
            csm = csp.get(ctx);
        }
        return csm != null ? csm.getCurrentChannel() : -1;
    }

    /**
     * Register a listener for channel events
     */
    @Override
    public void registerChannelKeyListener(ChannelKeySource.ChannelKeyListener listener) {
        // Stored even when null; a null listener stops the CSM event listener from forwarding
        // anything.
        this.listener = listener;
        if (listener != null) {
            Debugger.i(TAG, "registerChannelKeyListener");
            CSMManager csm = null;
            if ( csp != null ) {
                csm = csp.get(ctx);
            }
            if ( csm != null ) {
                // If the accessory is already connected, the listener is attached and given the
                // current channel right away instead of waiting for a connect event.
                if (csm.isCSMConnected()) {
                    int ch = csm.getCurrentChannel();
                    String s = "got current channel=" + ch;
                    Debugger.i(TAG, s);
                    ChannelSelector.ChannelSelectorCallback l = (ChannelSelector.ChannelSelectorCallback) this.listener;
                    l.onAttached();
                    l.selectChannel(this, ch);
                }
            }
        }
    }

    /**
     * A single listener object, so every setup() run registers this same instance with the
     * manager.
     */
    private final CSMEventListener el = new CSMEventListener() {
        @Override
        public void onCSMChannelChanged(int channel) {
            Debugger.w(TAG, "onCSMChannelChanged=" + channel);
            if (listener != null) {
                ((ChannelSelector.ChannelSelectorCallback) listener).selectChannel(SonimChannelSelector.this, channel);
            }
            super.onCSMChannelChanged(channel);
        }

        @Override
        public void onCSMChannelOff() {
            Debugger.i(TAG, "CSMEventListener: CSM Channel Off");
            super.onCSMChannelOff();
        }

        @Override
        public void onCSMChannelOn() {
            Debugger.i(TAG, "CSMEventListener: CSM Channel On");
            super.onCSMChannelOn();
        }

        // On connect the listener gets onAttached first and then the current channel, the same
        // order used by setup() and registerChannelKeyListener().
        @Override
        public void onCSMConnected(RSMInfo info) {
            CSMManager csm = null;
            if ( csp != null ) {
                csm = csp.get(ctx);
            }
            if (csm != null) {
                int ch = csm.getCurrentChannel();
                AppUtils.logInt("CSMEventListener: CSM Connected, current channel=", ch, TAG);
                if ( listener != null ) {
                    ChannelSelector.ChannelSelectorCallback l = (ChannelSelector.ChannelSelectorCallback) listener;
                    l.onAttached();
                    l.selectChannel(SonimChannelSelector.this, ch);
                }
            }
            super.onCSMConnected(info);
        }

        @Override
        public void onCSMDisconnected() {
            Debugger.i(TAG, "CSMEventListener: CSM Disconnected");
            if ( listener != null ) {
                ChannelSelector.ChannelSelectorCallback l = (ChannelSelector.ChannelSelectorCallback) listener;
                l.onDetached();
            }
            super.onCSMDisconnected();
        }
    };

    private void setup() {
        CSMManager csm = null;
        try {
            boolean cur = csp.isServiceConnected();
            Debugger.i(TAG, "init, service connected=" + cur);

            csm = csp.get(ctx);
            if (csm != null) {
                // Voice announcements are turned off only when the service was not yet connected
                // at the start of this run. A run that finds it already connected leaves audio as
                // it is.
                if (!cur) {
                    Debugger.i(TAG, "disable audio (voice announcement)");
                    csm.setAudioEnabled(false);
                } else {
                    Debugger.w(TAG, "Perhaps service died and restarted?");
                }
                Debugger.i(TAG, "register csm listener");
                boolean ok = csm.registerCSMEventListener(el);
                Debugger.i(TAG, "csm registered: " + ok);

                if (csm.isCSMConnected()) {
                    int ch = csm.getCurrentChannel();
                    Debugger.i(TAG, "got current channel=" + ch);
                    if ( listener != null ) {
                        ChannelSelector.ChannelSelectorCallback l = (ChannelSelector.ChannelSelectorCallback) listener;
                        l.onAttached();
                        l.selectChannel(SonimChannelSelector.this, ch);
                    }
                } else {
                    Debugger.w(TAG, "Fail init: csm not connected");
                }
            } else {
                Debugger.w(TAG, "Fail init: csm null");
            }
        } catch (Exception ex) {
            // Any failure, such as a still-null provider, is only logged, so neither init() nor
            // the connection callbacks throw from here.
            String s = "Fail init: " + ex;
            Debugger.w(TAG, s);
        }
    }

    /**
     * Called with SonimSpccManager connection results; reruns setup() whatever the result is.
     */
    @Override
    public void onServiceConnectionResult(boolean result) {
        Debugger.i(TAG, "onServiceConnectionResult");
        setup();
    }
}
