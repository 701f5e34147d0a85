/*
 * Routes observed values into a PttActivity. One observer class serves several observed values,
 * and the int mode fixed at construction picks which branch of onChanged casts the emitted object
 * and applies it. Modes 0 and 1 copy a Boolean into activity fields. Mode 2 re-shows the
 * surveillance view while surveillance is active. Mode 3 toggles user sort mode on the chat
 * widget, and every other mode renders a call-widget title and background.
 */
package app.injection;

import androidx.lifecycle.Observer;

import app.util.CommonUtils;
import app.widget.CallWidgetUpdater;
import com.milalia.eptt.android.PttActivity;
import com.milalia.eptt.android.eschatwidget.ESChatWidget;
import com.milalia.eptt.android.viewmodel.CallWidgetViewModel;
import com.milalia.eptt.jcommon.Debugger;

public final class ActivityObserver implements Observer {
    public final PttActivity activity;
    public final int mode;

    public ActivityObserver(PttActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // The mode must match the type of the observed value, because each branch casts obj
        // without checking; pairing a mode with the wrong value type throws ClassCastException.
        switch (this.mode) {
            case 0: {
                PttActivity activity = this.activity;
                Boolean memberScreenStatus = (Boolean) obj;
                CommonUtils.checkNotNullParam(activity, "this$0");
                CommonUtils.checkNotNullExpressionValue(memberScreenStatus, "memberScreenStatus");
                activity.memberScreenStatus = memberScreenStatus;
                return;
            }
            case 1: {
                PttActivity activity = this.activity;
                Boolean drawerStatus = (Boolean) obj;
                CommonUtils.checkNotNullParam(activity, "this$0");
                CommonUtils.checkNotNullExpressionValue(drawerStatus, "drawerStatus");
                activity.drawerStatus = drawerStatus;
                return;
            }
            case 2: {
                PttActivity activity = this.activity;
                Integer resourceId = (Integer) obj;
                CommonUtils.checkNotNullParam(activity, "this$0");
                // Both flags are compared with equalsNullable against TRUE, so a null value counts
                // as false: nothing happens unless surveillance is active, and a null
                // surveillanceFlag makes the view show with false.
                if (CommonUtils.equalsNullable(activity.getCallViewModel().surveillanceActive.getValue(), Boolean.TRUE)) {
                    activity.showSurveillanceView(CommonUtils.equalsNullable(activity.getCallViewModel().surveillanceFlag.getValue(), Boolean.TRUE));
                }
                return;
            }
            case 3: {
                PttActivity activity = this.activity;
                Boolean value = (Boolean) obj;
                CommonUtils.checkNotNullParam(activity, "this$0");
                Debugger.i("PTT", CommonUtils.formatString("userSortModeEnabled=", value));
                ESChatWidget widget = activity.getBinding().eschatWidget;
                CommonUtils.checkNotNullExpressionValue(value, "it");
                widget.setIsUserSortMode(value.booleanValue());
                return;
            }
            default: {
                PttActivity activity = this.activity;
                CallWidgetViewModel.Title title = (CallWidgetViewModel.Title) obj;
                CommonUtils.checkNotNullParam(activity, "this$0");
                // With a talker, the string resource is formatted with the talker as its single
                // argument; with a null talker, the plain resource string is used.
                String text = title.getTalker() != null ? activity.getString(title.getStringResource(), new Object[]{title.getTalker()}) : activity.getString(title.getStringResource());
                CommonUtils.checkNotNullExpressionValue(text, "if (title.talker != null…ing(title.stringResource)");
                activity.getBinding().eschatWidget.setTitle(text, activity.getCallWidgetHelper().getWidgetMode());
                CallWidgetUpdater callWidgetHelper = activity.getCallWidgetHelper();
                ESChatWidget widget = activity.getBinding().eschatWidget;
                CommonUtils.checkNotNullExpressionValue(widget, "binding.eschatWidget");
                // After the title is set, the background is applied to the same widget instance
                // from the current call widget view model.
                callWidgetHelper.applyBackground(widget, activity.getCallWidgetViewModel());
                return;
            }
        }
    }
}
