/*
 * Models one group-list channel for the UI: a GroupList.Entry plus its call, rx and tx button
 * states, dwell timer and flags, from which the getters derive icons, status strings and colours.
 * Several getters ask the bound service, through ESChatServiceConnection's static fields, whether
 * this channel's call is active or a feature is on; each such lookup yields false while the
 * service is unbound. Derived values follow one priority: an active call first, then feature-key
 * mode with isTxChannel, then the entry's blocked and listenOnly flags. copy clones the entry but
 * shares the call, dwell timer and tunables.
 */
package com.milalia.eptt.android.model;

import androidx.annotation.Keep;

import app.audio3.CallInfo;
import app.audio3.ServiceBinder;
import app.util.CommonUtils;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.platforms.ImpulseWirelessVM3;
import com.milalia.eptt.android.common.tunable.platforms.TeloM5;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.GroupList;
import com.syscom.eptt.android.R;

import java.util.HashSet;

import kotlin.NoWhenBranchMatchedException;

public final class ESChatChannel {
    public final GroupList.Entry entry;
    /**
     * Null means no call; isCallActive and hasEmergency then both return false.
     */
    public CallInfo call;
    public RxState rx;
    public TxState tx;
    /**
     * Any non-null timer turns an idle call's status text into channel_idle_dwell.
     */
    public DwellTimer dwellTimer;
    public boolean listening;
    public boolean mailEnabled;
    public boolean highlighted;
    /**
     * When set, getTxIcon shows the outline and canStartCall refuses.
     */
    public boolean singleChannel;
    public boolean monitored;
    /**
     * Built with 3 and 0 on every construction, copies included; equals and hashCode ignore it.
     */
    public final HashSet<Integer> excludedIds;
    public boolean emergencyFlag;
    public boolean mailFlag;
    public final UiTunables uiTunables;
    public boolean queued;
    /**
     * Stored and compared, but separate from isSelectable(), which looks only at the entry id.
     */
    public boolean selectable;
    /**
     * Starts false in every constructor call, even in copy, and is the one pending flag that
     * equals compares.
     */
    public boolean pendingFlag;
    // Set while a block toggle, a USER_CSM tx change or an end of the call is under way; like
    // pendingFlag they are not constructor parameters and start false.
    public boolean blockUpdatePending;
    public boolean csmUpdatePending;
    public boolean callEnding;

    /**
     * Each set bit of defaultsMask replaces the matching parameter with its default value.
     */
    public ESChatChannel(GroupList.Entry entry, CallInfo call, RxState rx, TxState tx,
                         DwellTimer dwellTimer, boolean listening, boolean mailEnabled,
                         boolean highlighted, boolean singleChannel, boolean monitored,
                         UiTunables uiTunables, boolean emergencyFlag, boolean mailFlag,
                         boolean queued, boolean selectable, int defaultsMask) {
        this.entry = entry;
        // Bit n matches the nth parameter, with entry as 0; bits 0 and 10 (entry, uiTunables) are
        // never checked. Example: mask 6 sets bits 1 and 2, so call becomes null and rx DISABLED
        // while the rest keep their arguments.
        this.call = (defaultsMask & (1 << 1)) != 0 ? null : call;
        this.rx = (defaultsMask & (1 << 2)) != 0 ? RxState.DISABLED : rx;
        this.tx = (defaultsMask & (1 << 3)) != 0 ? TxState.NOT_SELECTED : tx;
        this.dwellTimer = (defaultsMask & (1 << 4)) != 0 ? null : dwellTimer;
        this.listening = (defaultsMask & (1 << 5)) != 0 ? false : listening;
        this.mailEnabled = (defaultsMask & (1 << 6)) != 0 ? false : mailEnabled;
        this.highlighted = (defaultsMask & (1 << 7)) != 0 ? false : highlighted;
        this.singleChannel = (defaultsMask & (1 << 8)) != 0 ? false : singleChannel;
        this.monitored = (defaultsMask & (1 << 9)) != 0 ? false : monitored;
        this.uiTunables = uiTunables;
        this.emergencyFlag = (defaultsMask & (1 << 11)) != 0 ? false : emergencyFlag;
        this.mailFlag = (defaultsMask & (1 << 12)) != 0 ? false : mailFlag;
        this.queued = (defaultsMask & (1 << 13)) != 0 ? false : queued;
        this.selectable = (defaultsMask & (1 << 14)) != 0 ? false : selectable;
        this.pendingFlag = false;
        this.excludedIds = CommonUtils.hashSetOf(new Integer[]{3, 0});
    }

    @Keep
    public enum TxState {
        SELECTED,
        DWELL_TIMER_ACTIVE,
        NOT_SELECTED,
        MONITOR_ONLY,
        MONITOR_ONLY_SELECTED;

    }

    @Keep
    public enum RxState {
        ENABLED,
        DISABLED,
        INITIATE_ONLY,
        ENABLED_UNPRESSABLE,
        SINGLE_CHANNEL_MODE
    }

    public final ESChatChannel copy() {
        // The entry is cloned so that edits to the copy's entry leave this one alone; call,
        // dwellTimer and uiTunables are the same objects, and 32768 sets only bit 15, which no
        // parameter reads.
        GroupList.Entry entryCopy = entry.clone();
        CommonUtils.checkNotNullWithMessage(entryCopy, "entry.clone()");
        return new ESChatChannel(
                entryCopy,
                call,
                rx,
                tx,
                dwellTimer,
                listening,
                mailEnabled,
                highlighted,
                singleChannel,
                monitored,
                uiTunables,
                emergencyFlag,
                mailFlag,
                queued,
                selectable,
                // no parameter takes its default value
                32768
        );
    }

    public final int getIndicatorIcon() {
        // Solid shapes mean an active call (red on emergency, yellow when listen-only, else green)
        // and empty ones mean idle. With the feature key on, idle shows green only for a tx
        // channel and grey otherwise; without it a blocked entry is grey, a listen-only one yellow
        // and the rest green.
        return isCallActive() ? (hasEmergency() ? R.drawable.shape_indicator_red_solid :
                (entry.listenOnly ? R.drawable.shape_indicator_yellow_solid
                        : R.drawable.shape_indicator_green_solid)
        ) : (uiTunables.isFeatureKeyEnabled() ?
                (!uiTunables.isTxChannel(entry.id) ? R.drawable.shape_indicator_grey_empty
                        : R.drawable.shape_indicator_green_empty
                ) : (entry.blocked ? R.drawable.shape_indicator_grey_empty :
                        (entry.listenOnly ?
                                R.drawable.shape_indicator_yellow_empty : R.drawable.shape_indicator_green_empty)
                ));
    }

    public final int getTypeIcon() {
        // networkType 0 chooses the group icons and any other value the radio icons; presence 2
        // picks the available or radio-on variant.
        return entry.networkType == 0 ? (entry.presence == 2 ? R.drawable.groups_available :
                R.drawable.group_tab_icon) : (entry.presence == 2 ?
                R.drawable.ic_groupitem_icon_radioon : R.drawable.ic_groupitem_icon_radiooff);
    }

    public final int getStatusText() {
        if (isCallActive()) {
            // isCallActive being true implies call is non-null, so these null checks only guard
            // getCallState returning null, which ends at channel_idle.
            Integer state = call == null ? null : call.getCallState();
            if (state != null && state.intValue() == 3) {
                // The service's current active call shows as selected receive, ahead of the
                // storing check.
                if (call != null && call.isActiveCall()) {
                    return R.string.channel_rx_selected;
                }
                Boolean storing = null;
                // Storing is shown only when the service is bound and feature int 6 is
                // above zero. Any missing link shows receiving.
                if (ESChatServiceConnection.bound) {
                    ServiceBinder binder = ESChatServiceConnection.coreManager;
                    if (binder != null) {
                        CoreServiceManager manager = binder.service.coreManager;
                        if (manager != null) {
                            storing = manager.featureStatus.getFeatureInt(6) > 0;
                        }
                    }
                }
                return CommonUtils.equalsNullable(storing, Boolean.TRUE) ?
                        R.string.channel_rx_storing : R.string.channel_rx_receiving;
            }
            // Emergency overrides only the idle state here, and a dwell timer gives its own idle
            // text.
            if (state != null && state.intValue() == 0) {
                if (hasEmergency()) {
                    return R.string.channel_idle_emergency;
                }
                return dwellTimer != null ? R.string.channel_idle_dwell : R.string.channel_idle;
            }
            if (state != null && state.intValue() == 2) {
                return R.string.channel_tx;
            }
            return R.string.channel_idle;
        }
        // Idle text follows the same order as getIndicatorIcon: feature-key mode first, then
        // blocked, then listen-only.
        return uiTunables.isFeatureKeyEnabled() ? (!uiTunables.isTxChannel(entry.id) ?
                R.string.channel_blocked : R.string.channel_standby) : (entry.blocked ?
                R.string.channel_blocked : (entry.listenOnly ?
                R.string.monitor_only : R.string.channel_standby));
    }

    public final int getStatusColor() {
        if (isCallActive()) {
            // Unlike getStatusText, emergency is checked before the call state, so an emergency
            // call in state 3 reads receiving but is coloured red.
            if (hasEmergency()) {
                return R.color.eschat_red;
            }
            Integer state = call == null ? null : call.getCallState();
            if (state != null && state.intValue() == 0) {
                return R.color.channel_idle;
            }
            if (state != null && state.intValue() == 2) {
                return R.color.channel_tx;
            }
            if (state != null && state.intValue() == 3) {
                return R.color.channel_rx;
            }
            return R.color.channel_idle;
        }
        return uiTunables.isFeatureKeyEnabled() ? (!uiTunables.isTxChannel(entry.id) ?
                R.color.channel_blocked : R.color.channel_standby) : (entry.blocked ?
                R.color.channel_blocked : (entry.listenOnly ?
                R.color.listen_only : R.color.channel_standby));
    }

    public final int getRxIcon() {
        // highlighted beats everything, even an active emergency call.
        if (highlighted) {
            return R.drawable.green_outline;
        }
        if (isCallActive()) {
            if (hasEmergency()) {
                return R.drawable.alert;
            }
            // A data group (broadcast entry) stays grey even with an active call.
            return isDataGroup() ? R.drawable.rx_grey_text_grey_border : R.drawable.ll_rx_green_solid;
        }
        switch (rx) {
            case SINGLE_CHANNEL_MODE:
            case INITIATE_ONLY:
                return R.drawable.rx_grey_text_grey_border;
            case DISABLED:
                return R.drawable.rx_white_text_green_border;
            case ENABLED_UNPRESSABLE:
                return R.drawable.ic_rx_green_white_text_orange_bars;
            case ENABLED:
                // An idle ENABLED channel still shows the alert when its call reports an
                // emergency.
                return call != null && call.isEmergencyActive() ? R.drawable.alert : R.drawable.ll_rx_green_solid;
            default:
                // Reached only if RxState gains a constant not listed above.
                throw new NoWhenBranchMatchedException();
        }
    }

    public final int getTxIcon() {
        if (singleChannel) {
            return R.drawable.green_outline;
        }
        // Same test as the final check in canStartCall, so the grey tx icon marks a channel that
        // cannot start a call.
        if (!isCallActive() && !entry.canInitiate && !entry.listenOnly) {
            return R.drawable.tx_disabled_grey;
        }
        // Needs both the FK_SINGLE_CHANNEL_ISOLATION feature and an emergency call, and then
        // outranks every tx state.
        if (isEmergencyActive()) {
            return R.drawable.alert;
        }
        switch (tx) {
            case NOT_SELECTED:
                return R.drawable.ll_tx_green_empty;
            case DWELL_TIMER_ACTIVE:
                return R.drawable.dwell_full_opacity;
            case MONITOR_ONLY_SELECTED:
                // Shows solid tx only when FK_SINGLE_CHANNEL_ISOLATION is enabled; otherwise the
                // rx-only icon, as for MONITOR_ONLY.
                return isDuplexEnabled() ? R.drawable.ll_tx_green_solid : R.drawable.rx_only;
            case SELECTED:
                return R.drawable.ll_tx_green_solid;
            case MONITOR_ONLY:
                return R.drawable.rx_only;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Whether this channel's call is among the calls currently held by the service.
     */
    public final boolean isCallActive() {
        // Stays null when the service is unbound or its binder or core manager is missing, and
        // becomes false below.
        Boolean active = null;
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager manager = binder.service.coreManager;
                if (manager != null) {
                    CallInfo[] calls = manager.callManager.getActiveCalls();
                    boolean found = false;
                    if (calls != null) {
                        for (CallInfo activeCall : calls) {
                            int callId = activeCall.getCallId();
                            // Matches by call id, not by object; a null call never matches, so the
                            // loop ends with found still false.
                            if (call != null && callId == call.getCallId()) {
                                found = true;
                                break;
                            }
                        }
                    }
                    active = found;
                }
            }
        }
        if (active == null) {
            active = false;
        }

        return active;
    }

    public final boolean hasEmergency() {
        return call != null && call.isEmergencyActive();
    }

    /**
     * Emergency counts here only while FK_SINGLE_CHANNEL_ISOLATION is enabled; hasEmergency
     * ignores the feature.
     */
    public final boolean isEmergencyActive() {
        return isDuplexEnabled() && hasEmergency();
    }

    public final boolean isTxActive() {
        // An active call counts as tx activity whatever tx holds.
        if (isCallActive()) {
            return true;
        }
        // Only NOT_SELECTED and MONITOR_ONLY count as inactive.
        TxState[] activeStates = {TxState.SELECTED, TxState.DWELL_TIMER_ACTIVE, TxState.MONITOR_ONLY_SELECTED};
        for (TxState state : activeStates) {
            if (state == this.tx) {
                return true;
            }
        }
        return false;
    }

    public final boolean isTxSelected() {
        // Unlike isTxActive, DWELL_TIMER_ACTIVE and an active call do not count.
        return this.tx == TxState.SELECTED ||
                this.tx == TxState.MONITOR_ONLY_SELECTED;
    }

    /**
     * Whether the rx button toggles the block state: only ENABLED and DISABLED stand for an
     * unblocked and a blocked receiver.
     */
    public final boolean isRxTogglable() {
        return rx == RxState.ENABLED || rx == RxState.DISABLED;
    }

    /**
     * Whether the rx button does nothing: single-channel mode removes it, and INITIATE_ONLY
     * enables it only while a call is active.
     */
    public final boolean isRxLocked() {
        return rx == RxState.SINGLE_CHANNEL_MODE || (rx == RxState.INITIATE_ONLY && !isCallActive());
    }

    public final boolean isDataGroup() {
        return entry.groupType == GroupList.GroupType.BROADCAST;
    }

    public final void setTx(TxState txState) {
        CommonUtils.checkNotNullParam(txState, "<set-?>");
        this.tx = txState;
    }

    public final boolean isSelectable() {
        // Entry ids -3 (the default entry) and -2 are never selectable.
        return !isDefaultEntry() && entry.id != -2;
    }

    public final boolean isDefaultEntry() {
        return entry.id == -3;
    }

    public final boolean isDuplexEnabled() {
        Boolean enabled = null;
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager manager = binder.service.coreManager;
                if (manager != null) {
                    enabled = manager.featureStatus.isFeatureEnabled(FeatureKey.FK_SINGLE_CHANNEL_ISOLATION);
                }
            }
        }
        // A null result from an unbound service counts as disabled.
        return CommonUtils.equalsNullable(enabled, Boolean.TRUE);
    }

    public final boolean canStartCall() {
        boolean txRestricted = this.uiTunables.getRemotePrimaryFlag();
        // A single-channel channel can never start a call, whatever the flags.
        if (!this.singleChannel) {
            // With tx restricted, an unselectable channel skips the device check. A selectable one
            // needs txRestrictionOverride or a TeloM5 or ImpulseWirelessVM3
            // device.
            if (!txRestricted || isSelectable()) {
                // Example: restricted and selectable, with the remote secondary flag off, on any
                // device but TeloM5 or ImpulseWirelessVM3 returns false; with entry id -2 the
                // device check is skipped and only the initiate check below decides.
                if (txRestricted) {
                    UiTunables tunables = this.uiTunables;
                    if (!tunables.getRemoteSecondaryFlag()) {
                        PlatformTunables platform = tunables.getTunables();
                        if (!(platform instanceof TeloM5) && !(platform instanceof ImpulseWirelessVM3)) {
                            return false;
                        }
                    }
                }
            }

            // Without an active call, an entry that can neither initiate nor is listen-only
            // refuses; an active call passes regardless of those flags.
            if (!isCallActive() && !entry.canInitiate && !entry.listenOnly) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {

        // Lists only the entry id, call, rx, tx and timer; the flags are left out.
        return "{entry=" + entry.id +
                ",call=" + call +
                ",rx=" + rx +
                ",tx=" + tx +
                ",timer=" + dwellTimer +
                '}';
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ESChatChannel)) {
            return false;
        } else {
            ESChatChannel channel = (ESChatChannel) other;

            // Compares every constructor field plus pendingFlag; excludedIds, blockUpdatePending,
            // csmUpdatePending and callEnding are ignored, so channels differing only there are
            // equal.
            if (!CommonUtils.equalsNullable(entry, channel.entry)) return false;
            if (!CommonUtils.equalsNullable(call, channel.call)) return false;
            if (rx != channel.rx) return false;
            if (tx != channel.tx) return false;
            if (!CommonUtils.equalsNullable(dwellTimer, channel.dwellTimer)) return false;
            if (listening != channel.listening) return false;
            if (mailEnabled != channel.mailEnabled) return false;
            if (highlighted != channel.highlighted) return false;
            if (singleChannel != channel.singleChannel) return false;
            if (monitored != channel.monitored) return false;
            if (!CommonUtils.equalsNullable(uiTunables, channel.uiTunables)) return false;
            if (emergencyFlag != channel.emergencyFlag) return false;
            if (mailFlag != channel.mailFlag) return false;
            if (queued != channel.queued) return false;
            if (selectable != channel.selectable) return false;
            return pendingFlag == channel.pendingFlag;

        }
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, in the same order, with multiplier 31; entry, rx, tx
        // and uiTunables must be non-null here or this throws.
        int result = entry.hashCode();
        result = 31 * result + (call != null ? call.hashCode() : 0);
        result = 31 * result + rx.hashCode();
        result = 31 * result + tx.hashCode();
        result = 31 * result + (dwellTimer != null ? dwellTimer.hashCode() : 0);
        result = 31 * result + (listening ? 1 : 0);
        result = 31 * result + (mailEnabled ? 1 : 0);
        result = 31 * result + (highlighted ? 1 : 0);
        result = 31 * result + (singleChannel ? 1 : 0);
        result = 31 * result + (monitored ? 1 : 0);
        result = 31 * result + uiTunables.hashCode();
        result = 31 * result + (emergencyFlag ? 1 : 0);
        result = 31 * result + (mailFlag ? 1 : 0);
        result = 31 * result + (queued ? 1 : 0);
        result = 31 * result + (selectable ? 1 : 0);
        result = 31 * result + (pendingFlag ? 1 : 0);
        return result;
    }

    public final int getMailIcon() {
        return mailEnabled ? R.drawable.ic_groupitem_mailenabled : R.drawable.ic_groupitem_maildisabled;
    }

    public final String getDisplayName() {
        String name = entry.name;
        // A null entry name shows as empty text.
        return name == null ? "" : name;
    }
}
