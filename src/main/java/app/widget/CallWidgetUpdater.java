/*
 * Works out how the call widget should look from feature flags, the current view state and the
 * call controller. getWidgetMode picks multi-call or single-call mode, and isWidgetVisible and
 * modeFor combine that with visibility. updateOnCallStatus handles each call status event in
 * order. It refreshes the widget's own call mode first, then visibility, then the subtitle text,
 * and last the container background, starting it if it is animated. resetMode and applyBackground
 * reuse the same mode rule to reset the widget mode and to colour the title, red for emergencies
 * and green otherwise.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milalia.eptt.android.eschatwidget.ESChatWidget;
import com.milalia.eptt.android.eschatwidget.ESChatWidgetMode;
import com.milalia.eptt.android.model.CallWidgetBackground;
import com.milalia.eptt.android.viewState.AppViewStateManager;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.android.viewmodel.CallWidgetViewModel;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import app.audio3.CallInfo;
import app.call3.CalleeCallController;
import app.call3.CoreFacade;
import app.callevent.CallStatusEvent;
import app.layout.AppUtils;

public final class CallWidgetUpdater {

    /**
     * The three collaborators are held for the object's lifetime and read on every call. Nothing
     * else is stored here, so each result reflects their state at the moment of the call.
     */
    public final CoreFacade commonUseCase;
    public final CalleeCallController callManager;
    public final AppViewStateManager appViewStateManager;

    public CallWidgetUpdater(
            CoreFacade commonUseCase,
            CalleeCallController callManager,
            AppViewStateManager appViewStateManager) {
        this.commonUseCase = commonUseCase;
        this.callManager = callManager;
        this.appViewStateManager = appViewStateManager;
    }

    /**
     * MultiCalls only when FK_SHOW_CHANNELS is usable and FK_SINGLE_CHANNEL_ISOLATION is not enabled; otherwise
     * SingleCall.
     */
    public ESChatWidgetMode getWidgetMode() {
        return (commonUseCase.canShowChannels() && !commonUseCase.isFeatureEnabled(FeatureKey.FK_SINGLE_CHANNEL_ISOLATION)) ?
                ESChatWidgetMode.MultiCalls : ESChatWidgetMode.SingleCall;
    }

    /**
     * The call mode while the widget is visible in viewState, else None.
     */
    public final ESChatWidgetMode modeFor(ESChatWidget widget, ViewState viewState) {
        return isWidgetVisible(widget, viewState) ? getWidgetMode() : ESChatWidgetMode.None;
    }

    /**
     * A null viewState falls back to the manager's current one. The widget is hidden in the call
     * detail view; elsewhere it shows while remote audio is on or the widget is expanded. For
     * example, in another view with audio off and the widget collapsed, the result is false.
     */
    public final boolean isWidgetVisible(ESChatWidget widget, ViewState viewState) {
        ESChatWidget widget1 = widget;
        if (viewState == null) {
            viewState = appViewStateManager.getCurrentViewState();
        }
        return !java.util.Objects.equals(viewState, ViewState.CallDetailViewState.INSTANCE) &&
                (callManager.isRemoteAudioOn() || widget1.isExpanded());
    }

    public final void updateOnCallStatus(ESChatWidget widget, ConstraintLayout container, CallStatusEvent callStatusEvent) {
        ESChatWidget widget1 = widget;
        CallInfo[] currActiveCalls = callManager.getActiveCalls();
        // A null array counts as zero calls. A mismatch with the event's count is only logged; the
        // count is not corrected.
        int currActiveSize = currActiveCalls == null ? 0 : currActiveCalls.length;
        if (currActiveSize != callStatusEvent.activeCount) {
            StringBuilder sb = new StringBuilder();
            sb.append("active changed ");
            CallInfo[] activeCalls = callManager.getActiveCalls();
            sb.append(activeCalls == null ? 0 : activeCalls.length).append(' ').append(widget1.isExpanded());
            Debugger.i("EWTH", sb.toString());
        }

        // The widget's mode is refreshed first so the showOnActiveCalls checks below read the
        // current mode.
        widget1.updateCallMode();

        // Comparing with true through Objects.equals treats a null flag the same as false.
        if (java.util.Objects.equals(widget1.getMode().getShowOnActiveCalls(), true)) {
            if (commonUseCase.canShowChannels()) {
                // Passing null makes the visibility check use the current view state instead of
                // one from the event.
                widget1.setVisibilityFor(isWidgetVisible(widget, null), app.util.CommonUtils.formatString("updateOnCallStatusEvent: ", callStatusEvent.reason));
            }
        }

        Debugger.i("EWTH", "update widget index=" +
                callStatusEvent.index + ",expanded=" + widget1.isExpanded() + ",reason=" + callStatusEvent.reason);
        Context context = widget.getContext();
        StringBuilder sb = new StringBuilder();
        Object tx = callStatusEvent.tx;
        if ((tx) != null) {
            // A String tx is shown as is and a CallInfo is turned into its call title; any other
            // type adds an empty string.
            String carStr = (tx instanceof String) ? (String) tx : ((tx instanceof CallInfo ? AppUtils.getCallTitle((CallInfo) tx, context) : ""));
            sb.append(carStr);
        }

        // For example, tx "Ops" with activeCount 2 gives "Ops :: 2 active", and no tx gives "2
        // active". With channels hidden or no active calls, only the tx text remains.
        if (commonUseCase.canShowChannels() && callStatusEvent.activeCount > 0) {
            if (sb.length() > 0) {
                sb.append(" :: ");
            }
            sb.append(callStatusEvent.activeCount);
            sb.append(" ");
            sb.append(context.getString(R.string.active));
        }

        String subtitle = sb.toString();
        widget1.setSubtitle(subtitle, getWidgetMode());
        // The event's background resource is used only for modes that show on active calls; other
        // modes get the talker view drawable.
        final Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(widget.getContext(), java.util.Objects.equals(widget.getMode().getShowOnActiveCalls(), true) ? callStatusEvent.background.getId() : R.drawable.talker_view);
        container.setBackground(drawable);
        Drawable backG2 = container.getBackground();
        // The background is read back from the container. Only an AnimationDrawable is started;
        // static drawables are left as set.
        AnimationDrawable animintationDrawable = (backG2 instanceof AnimationDrawable) ? (AnimationDrawable)backG2:null;
        if (animintationDrawable != null) {
            animintationDrawable.start();
        }
    }

    public void resetMode(ESChatWidget widget) {
        // Widgets whose mode does not show on active calls keep their current mode.
        if (java.util.Objects.equals(widget.getMode().getShowOnActiveCalls(), Boolean.TRUE)) {
            widget.setMode(getWidgetMode());
        }
    }

    public void applyBackground(ESChatWidget widget, CallWidgetViewModel viewModel) {
        CallStatusEvent callStatus = viewModel.getCallStatus().getValue();
        // A missing status, null event or null background, counts as non-emergency and gives
        // green.
        final int color = (callStatus != null ? callStatus.background : null) == CallWidgetBackground.Emergency
                ? R.color.true_red : R.color.true_green;
        widget.setTitleColor(color, getWidgetMode());
    }
}
