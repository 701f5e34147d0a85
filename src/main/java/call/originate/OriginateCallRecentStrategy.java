/*
 * Call strategy for placing a call from the recent call entry held in selectedRecent. canStartCall
 * and isPttPressable decide whether that entry is callable, using AppUtils type checks and a group
 * lookup through the injected GroupListController. originateCallToSelectedEntries first aligns the
 * tx channel with the entry when canShowChannels is true, then hands the entry to the bound core
 * service's call manager; with no entry it falls back to a tx-channel call or a default-callee
 * call.
 */
package call.originate;

import androidx.annotation.NonNull;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Optional;

import app.audio3.ServiceBinder;
import app.call3.GroupListController;
import app.privaren.AbstractCallEntry;
import app.layout.AppUtils;

public final class OriginateCallRecentStrategy extends BaseCallController {

    /**
     * Group lookup used only to read canInitiate for a group-type recent entry.
     */
    public final GroupListController groups;

    public AbstractCallEntry selectedRecent;

    public OriginateCallRecentStrategy(GroupListController groups) {
        super();
        this.groups = groups;
    }

    @Override
    public boolean canStartCall() {
        Debugger.i("OCR", "canStartCall selectedRecent=" + selectedRecent);
        final var recent = Optional.ofNullable(selectedRecent);
        // An active adhoc call blocks starting outright; otherwise a selected entry must pass
        // canOriginateAdhocCall, told whether it is type zero, or the base rule must allow it.
        return !hasActiveAdhocCall() && ((recent.isPresent() && canOriginateAdhocCall(recent.map(AppUtils::isTypeZero).orElse(false))) || super.canStartCall());
    }

    @Override
    public boolean isPttPressable() {
        final boolean canCallAdhoc = super.isPttPressable();
        // Only entries passing isTypeOne reach the lambda, where the isTypeZero branch returns
        // true for entries that are both. A groupId with no group maps to null, which Optional
        // treats as empty, so orElse yields false.
        final boolean callableGroupEntry = Optional.ofNullable(selectedRecent)
                .filter(AppUtils::isTypeOne)
                .map(entry -> {
                    if (AppUtils.isTypeZero(entry)) {
                        return Boolean.TRUE;
                    }
                    final GroupList.Entry group = groups.getGroupByGid(entry.groupId);
                    if (group == null) {
                        return null;
                    }
                    Debugger.i("OCR", "canInitiate=" + group.canInitiate);
                    return Boolean.valueOf(group.canInitiate);
                })
                .orElse(false);
        // Type-zero entries are judged by canOriginateAdhocCall(true) alone.
        final boolean callableAdhocEntry = Optional.ofNullable(selectedRecent)
                .filter(AppUtils::isTypeZero)
                .map(entry -> canOriginateAdhocCall(true))
                .orElse(false);

        // The base rule alone is enough; the entry checks only matter when it says no.
        var status = canCallAdhoc || (selectedRecent != null && (callableGroupEntry || callableAdhocEntry));
        Debugger.i("OCR", "isPttPressable selectedRecent=" + selectedRecent
                + " isDefaultCalleeSet=" + canCallAdhoc
                + " isCallableGroupEntry=" + callableGroupEntry
                + " isCallableAdhocEntry=" + callableAdhocEntry
        );

        return status;
    }

    @Override
    public boolean originateCallToSelectedEntries() {
        // canStartCall runs here for the log and again below, so its inputs are read twice.
        Debugger.i("OCR", "originateCallToSelectedEntries canStartCall=" + canStartCall() + " selectedRecent=" + selectedRecent);
        // When FK_SHOW_CHANNELS is usable and a start is allowed, the adhoc channel is selected for tx
        // first. A selected recent entry can then change that choice below.
        if (canStartCall() && getCommonUseCase().canShowChannels()) {
            getChannelListUseCase().selectAdhocChannelForTx();
        }
        if (selectedRecent != null) {
            if (getCommonUseCase().canShowChannels()) {
                if (selectedRecent != null) {
                    if (AppUtils.isTypeZero(selectedRecent)) {
                        getChannelListUseCase().selectAdhocChannelForTx();
                    } else {
                        // Group entries select the channel keyed by groupId from the channel map
                        // as the user's tx choice; an unknown groupId leaves the tx selection
                        // unchanged.
                        final ESChatChannel recentChannel = getChannelListUseCase().getChannelMap().get(selectedRecent.groupId);
                        if (recentChannel != null) {
                            getChannelListUseCase().selectTx(recentChannel, ChannelListUseCase.TxSelectionType.USER, "recent group call selected");
                        }
                    }
                }
            }
            final AbstractCallEntry recent = selectedRecent;
            if (recent != null) {
                getCallManager();
                // The entry reaches handleCallHistoryEntry only when the service is bound and the
                // binder and core manager are present; otherwise nothing is sent, yet true is
                // still returned.
                if (ESChatServiceConnection.bound) {
                    final ServiceBinder binder = ESChatServiceConnection.coreManager;
                    if (binder != null) {
                        final CoreServiceManager callHandler = binder.service.coreManager;
                        if (callHandler != null) {
                            Debugger.i("CMUC", "originateRecentCall");
                            callHandler.callManager.handleCallHistoryEntry(recent);
                        }
                    }
                }
            }
            return true;
        } else {
            // With no recent entry selected, FK_SHOW_CHANNELS routes the call through the tx channel;
            // otherwise it goes to the default callee.
            if (getCommonUseCase().canShowChannels()) {
                return originateTxCall();
            } else {
                return makeDefaultCalleeCall();
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "OCR";
    }

}
