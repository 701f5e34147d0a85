/*
 * Bundles a target, one argument and an integer kind into a Runnable so the work can be posted and
 * run later. run() casts target and argument to the types its kind expects and performs one of ten
 * actions: refreshing a recorded talk-burst row, posting an alpha update on the activation screen,
 * passing on a BLE scan result, calling a call, core or message listener, applying provisioning
 * info, or reopening settings groups around a searched key. Kinds 0 to 8 are fixed cases and every
 * other value falls to the settings action.
 */
package app.observers;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.polidea.rxandroidble2.scan.ScanResult;
import com.milalia.eptt.android.di.base.BasePlayBackFragment;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.service.ConfigManager;
import com.milalia.eptt.android.service.CoreBinder;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.android.settings.SettingsFragment;
import com.milalia.eptt.core.common.AutoCallState;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.MessageDeliveryStatus;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;

import app.audio3.CallInfo;
import app.audio3.CallListenerAdapter;
import app.audio3.ChannelManager;
import app.audio3.CoreListener;
import app.audio3.MessageListener;
import app.core.DebugLog;
import app.privaren.KeyEventMetaData;
import app.settings.screen.SettingsGroup;

import java.util.ArrayList;
import java.util.HashSet;

import kotlin.Pair;

/** Runs one of several deferred actions, selected by kind, on a target with one argument. */
public final class ActionRunnable implements Runnable {

    /**
     * Selects the case in run(); target and argument must have the types that case casts to, or
     * run() throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                RecordedTalkBurst talkBurst = (RecordedTalkBurst) this.target;
                BasePlayBackFragment fragment = (BasePlayBackFragment) argument;
                app.util.CommonUtils.checkNotNullParam(fragment, "this$0");
                // A null talk burst skips the refresh; a fragment whose viewAdapter is still null
                // ends in an exception instead of a notify.
                if (talkBurst != null) {
                    RecyclerView.Adapter adapter = fragment.viewAdapter;
                    if (adapter != null) {
                        adapter.notifyItemChanged(talkBurst.index);
                    } else {
                        app.util.CommonUtils.throwUninitialized("viewAdapter");
                        throw null;
                    }
                }
                return;
            }
            case 1: {
                ActivationFragment value = (ActivationFragment) this.target;
                Float deltaAlpha = (Float) this.argument;
                app.util.CommonUtils.checkNotNullParam(value, "$this_run");
                // View.post queues the update to run later on the view's UI thread, carried by a
                // DispatchRunnable of kind 1.
                value.getBinding().contentLayout.post(new DispatchRunnable(value, deltaAlpha, 1));
                return;
            }
            case 2: {
                ESChatBleManager manager = (ESChatBleManager) this.target;
                ScanResult event = (ScanResult) this.argument;
                // Delivered to whatever stateListener the manager holds when run() executes.
                manager.stateListener.onScanResultReceived(event);
                return;
            }
            case 3:
                ((CallListenerAdapter) this.target).onAutoCallStateChanged((AutoCallState) this.argument);
                return;
            case 4:
                ((CallListenerAdapter) this.target).onMemberUpdated((CallInfo) this.argument);
                return;
            case 5:
                ((CoreListener) this.target).onServiceAttached((CoreBinder) this.argument);
                return;
            case 6: {
                ChannelManager dispatcher = (ChannelManager) this.target;
                Configuration.ProvisionInfo provisionInfo = (Configuration.ProvisionInfo) this.argument;
                Configuration config = dispatcher.service.getConfiguration();
                // When a configuration exists and its configUrl differs from the incoming one, the
                // stored configuration is reset and logs flushed before the new info is taken;
                // with no configuration this step is skipped.
                if (config != null && !provisionInfo.configUrl.equals(config.configUrl)) {
                    Debugger.w("MO", "provisionConfig.configUrl does not match config.configUrl. Delete config.");
                    Debugger.s("MO", "provisionConfig.configUrl=" + provisionInfo.configUrl);
                    Debugger.s("MO", "config.configUrl=" + config.configUrl);
                    dispatcher.service.resetConfiguration();
                    dispatcher.service.flushLogs();
                }

                CoreServiceManager service = dispatcher.service;
                // During PROVISIONING the info is only marked dirty instead of saved; in any other
                // session state it is saved at once.
                boolean saveNow = service.getSessionState() != SessionState.PROVISIONING;
                ConfigManager configManager = service.configManager;
                // Locking configManager keeps the field assignment and the save or dirty flag
                // together against other code synchronizing on the same manager.
                synchronized (configManager) {
                    DebugLog.setFilter(31);
                    configManager.provisionInfo = provisionInfo;
                    if (saveNow) {
                        configManager.saveProvisionConfig();
                    } else {
                        configManager.provisionDirty = true;
                    }
                }
                return;
            }
            case 7:
                ((MessageListener) this.target).onMessage((KeyEventMetaData) this.argument);
                return;
            case 8:
                ((MessageListener) this.target).onDeliveryStatus((MessageDeliveryStatus) this.argument);
                return;
            // Every kind other than 0 to 8 lands here, treating target as the settings fragment
            // and argument as a search key.
            default: {
                SettingsFragment fragment = (SettingsFragment) this.target;
                String key = (String) this.argument;
                app.util.CommonUtils.checkNotNullParam(fragment, "this$0");
                HashSet<SettingsGroup> groups = fragment.getGroups();
                // Open groups are gathered into a separate list before any is closed, so openGroup
                // never runs while the set is being iterated.
                ArrayList<SettingsGroup> openGroups = new ArrayList<>();
                for (SettingsGroup group : groups) {
                    if (group.open) {
                        openGroups.add(group);
                    }
                }

                for (SettingsGroup group : openGroups) {
                    Preference preference = group.preference;
                    Debugger.i("SF", app.util.CommonUtils.formatString("close group ", preference == null ? null : preference.getKey()));
                    fragment.openGroup(group, false);
                }

                // A key missing from the search index leaves every group closed and scrolls
                // nowhere; a hit opens the owning group and scrolls to the preference key paired
                // with it.
                Pair pair = fragment.getSearchIndex().get(key);
                if (pair != null) {
                    SettingsGroup group = (SettingsGroup) pair.getFirst();
                    String preferenceKey = (String) pair.getSecond();
                    Preference preference = group.preference;
                    Debugger.i("SF", app.util.CommonUtils.formatString("selection under ", preference != null ? preference.getKey() : null));
                    fragment.openGroup(group, true);
                    // While the fragment has no list yet the selection is parked and runs once the
                    // list exists.
                    fragment.scrollToPreference(preferenceKey);
                }

                return;
            }
        }
    }

    /**
     * Argument order is target, argument, kind, unlike the field order.
     */
    public ActionRunnable(Object target, Object any, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = any;
    }
}
