/*
 * Single Observer class that serves several LiveData streams of PttActivity; the kind fixed at
 * construction picks which stream it handles. Kind 0 shows a toast when a support email has been
 * sent. Kind 1 opens the OAuth screen for a URL request unless OAuth already failed, kind 2
 * toggles the surveillance view, and kind 3 reacts to SDK session-state and configuration events.
 * Any other kind refreshes the recents list. The emitted value is cast to the type its kind
 * expects, so pairing a kind with the wrong stream throws a ClassCastException.
 */
package com.milalia.eptt.android;

import android.content.ContentResolver;
import android.provider.Settings;

import android.widget.Toast;
import androidx.lifecycle.Observer;

import amr.AmrCommand;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import app.util.CommonUtils;

import com.milalia.eptt.android.di.base.BaseActivity;
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent;
import com.milalia.eptt.android.util.SnackBarUtil;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.android.viewmodel.ActivationViewModel;
import com.milalia.eptt.android.viewmodel.InitViewModel;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

public final class PttObserver implements Observer {
    /**
     * Picks the branch in onChanged: 0 to 3 each have their own handling, and any other value
     * refreshes recents.
     */
    public final int kind;
    public final PttActivity activity;

    @Override
    public final void onChanged(Object obj) {
        int kind = this.kind;
        boolean radioOff = false;
        switch (kind) {
            case 0: {
                PttActivity pttActivity = this.activity;
                Boolean completed = (Boolean) obj;
                // Only true shows the toast; false is ignored.
                if (completed) {
                    Debugger.w("PTT", "email support completed");
                    String message = pttActivity.getString(R.string.sent_message_to_support);
                    FragmentActivityExtKt.showToast(pttActivity, message, Toast.LENGTH_SHORT);
                }
                return;
            }
            case 1: {
                BaseActivity baseActivity = this.activity;
                ActivationViewModel.UrlRequest request = (ActivationViewModel.UrlRequest) obj;
                Debugger.i("PTT", CommonUtils.formatString("oauth observer handling oathFailure=", baseActivity.getActivationViewModel().oauthFailure));
                // The signing-in dialog is dismissed whether or not the OAuth fragment is shown
                // next.
                baseActivity.getDialogFactory().dismissDialog("SIGNING_IN");
                if (!baseActivity.getActivationViewModel().oauthFailure) {
                    FragmentActivityExtKt.showOauthFragment(baseActivity, request.getUrl(), request.getMethod());
                }
                return;
            }
            case 2: {
                PttActivity pttActivity = this.activity;
                Boolean value = (Boolean) obj;
                // Forwarded only while the activity is active (resumed).
                if (pttActivity.getInitViewModel().isActive()) {
                    pttActivity.showSurveillanceView(value);
                }
                return;
            }
            case 3:
                PttActivity pttActivity = this.activity;
                ESChatEvent eChatEvent = (ESChatEvent) obj;
                CommonUtils.checkNotNullParam(pttActivity, "this$0");
                // Events other than SessionStateEvent and SetConfigEvent fall through both checks
                // and are ignored.
                if (eChatEvent instanceof ESChatEvent.SessionStateEvent) {
                    Debugger.i("PTT", CommonUtils.formatString("observeSessionState state=", Integer.valueOf(((ESChatEvent.SessionStateEvent) eChatEvent).state)));
                    switch (((ESChatEvent.SessionStateEvent) eChatEvent).state) {
                        // States 11, 12 and 13 share one branch, and like UNREGISTERED it acts
                        // only when no call is in progress.
                        case 11:
                        case 12:
                        case 13:
                            if (pttActivity.getCallManager().getCallCount() < 1) {
                                // The snackbar is shown from a coroutine on the main dispatcher in
                                // the activity's scope, while the dialogs are dismissed right away
                                // in this call.
                                BuildersKt.launch(pttActivity, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                                        (scope, cont) -> SessionOfflineSnackBarKt.showSessionOfflineSnackBar(pttActivity, cont));

                                pttActivity.getDialogFactory().dismissAllDialogs();
                            }
                            break;
                        case SessionState.UNREGISTERED:
                            // Skipped while the app is exiting or a call is active. Airplane mode
                            // is read from the system setting airplane_mode_on with a default of
                            // 0; any nonzero value sets radioOff, which is passed to the emergency
                            // offline snackbar.
                            if (!pttActivity.getCommonUseCase().isExiting() && pttActivity.getCallManager().getCallCount() < 1) {
                                pttActivity.getCommonUseCase();
                                ContentResolver contentResolver = pttActivity.getContentResolver();
                                CommonUtils.checkNotNullWithMessage(contentResolver, "contentResolver");
                                if (Settings.System.getInt(contentResolver, "airplane_mode_on", 0) != 0) {
                                    radioOff = true;
                                }
                                Debugger.i("PTT", "sessionState unregistered radioOff=" + radioOff);
                                // Copied into a final local so the lambda can capture it.
                                final boolean airplane = radioOff;
                                BuildersKt.launch(pttActivity, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                                        (scope, cont) -> EmergencyOfflineSnackBarKt.showEmergencyOfflineSnackBar(pttActivity, airplane, cont));

                                pttActivity.getDialogFactory().dismissAllDialogs();
                            }
                            break;
                        default:
                            // Any other state hides a showing network-offline snackbar and then
                            // handles the current AMR command value, if one is set. Other snackbar
                            // types are left in place.
                            if (pttActivity.getSnackbarUtil().getSnackBarData().getSnackBarType() instanceof SnackBarUtil.SnackBarType.NetworkOffline) {
                                BuildersKt.launch(pttActivity, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                                        (scope, cont) -> SessionHideSnackBarKt.hideSnackBarOnSessionState(pttActivity, cont));

                                AmrCommand amrCommand = pttActivity.getViewModel().getAmrCommand().getValue();
                                if (amrCommand != null) {
                                    pttActivity.processAmrCommand(amrCommand);
                                }
                            }
                            ActivationViewModel activationViewModel = pttActivity.getActivationViewModel();
                            InitViewModel.InitState value = pttActivity.getInitViewModel().getState().getValue();
                            // When InitViewModel has no state yet, ACTIVATING is assumed, so
                            // enableActivationButton always receives a non-null state.
                            if (value == null) {
                                value = new InitViewModel.InitState(InitViewModel.InitState.State.ACTIVATING);
                            }
                            InitViewModel.InitState initState = value;
                            activationViewModel.enableActivationButton(initState);
                            break;
                    }
                } else if (eChatEvent instanceof ESChatEvent.SetConfigEvent) {
                    // A configuration change checks permissions again and closes all open menus.
                    Debugger.i("PTT", "onSdkConfigurationChanged");
                    pttActivity.getPermissionUseCase().checkPermissions(pttActivity);

                    pttActivity.closeAllMenus();
                }
                return;
            // Any kind outside 0 to 3 lands here, negative values included.
            default:
                this.activity.getRecentsListViewModel().refreshRecents();
                return;
        }

    }

    public PttObserver(PttActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
