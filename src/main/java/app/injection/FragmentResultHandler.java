/*
 * Routes results from Android activity-result launchers, a key-creation completion callback and an
 * RxJava error stream to one wrapped target object, with the integer mode picking both the
 * target's expected type and the work done. onActivityResult casts the incoming value and the
 * target per mode, then forwards into permission handling, account picking, gallery selection,
 * Bluetooth-state handling or image sharing on the target. run either starts and binds the service
 * on PttAppMain or delegates to another KeyStoreCallback. accept reports the throwable to an
 * ESChatBleManager target whatever the mode. Each branch casts target directly, so mode and target
 * type must be paired correctly when an instance is built.
 */
package app.injection;

import android.content.Context;
import android.util.Log;

import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.audio3.KeyStoreCallback;
import app.audio3.ServiceBinder;
import app.core3.LogcatObserver;
import app.permission.PermissionUtils;
import app.call3.PermissionRequestHandler;

import com.polidea.rxandroidble2.RxBleClient;
import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.PttActivity;
import com.milalia.eptt.android.PttAppMain;
import com.milalia.eptt.android.di.base.BaseActivity;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.fragment.EmailSupportFragment;
import com.milalia.eptt.android.fragment.ImagePickerFragment;
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment;
import com.milalia.eptt.android.fragment.ViewImageFragment;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.android.service.ESChatBleManagerError;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class FragmentResultHandler implements ActivityResultCallback, KeyStoreCallback, io.reactivex.functions.Consumer {
    // Selects which callback body runs for the wrapped target.
    public final int $nukeInternal;
    /**
     * The object every callback casts and calls into; its runtime type must match the mode, or the
     * cast throws ClassCastException on the first callback.
     */
    public final Object target;

    /**
     * Stores mode and target without checking that they agree, so a mismatch only shows up when a
     * callback fires.
     */
    public FragmentResultHandler(Object obj, int i) {
        this.$nukeInternal = i;
        this.target = obj;
    }

    /**
     * The runtime type of obj depends on the launcher: a Boolean for modes 0, 3 and the default
     * branch, a Map of permission to Boolean for mode 2, a List for mode 4 and an ActivityResult
     * for mode 5.
     */
    @Override
    public final void onActivityResult(Object obj) {
        int i = this.$nukeInternal;
        // Locals are shared across branches. allGranted stays false when mode 2 gets a null map,
        // so a null result counts as denied, and stateCase stays -1 unless a Bluetooth state is
        // read.
        boolean allGranted = false;
        int stateCase = -1;
        RxBleClient.State state = null;
        Object result = null;
        switch (i) {
            case 0: {
                BaseActivity baseActivity = (PttActivity) this.target;
                boolean granted = (Boolean) obj;
                PermissionRequestHandler permissionUseCase = baseActivity.getPermissionUseCase();
                Boolean grantedValue = granted;
                // Wraps the single RECORD_AUDIO answer into a one-entry map under request code 13
                // so it can go through the map-based processPermissionsResult.
                permissionUseCase.processPermissionsResult(baseActivity, 13, MapsKt.mapOf(new Pair<>("android.permission.RECORD_AUDIO", grantedValue)));
                return;
            }
            case 2: {
                ActivationFragment activationFragment = (ActivationFragment) this.target;
                Map map = (Map) obj;
                activationFragment.getPermissionFactory();
                Debugger.i("PF", "verifyPermissions perms=" + map);
                if (map != null) {
                    Iterable values = map.values();
                    // Turns each Boolean into an Android grant code, 0 for granted and -1 for
                    // denied. For example, answers true then false give [0, -1], which
                    // PermissionUtils.allGranted then receives as an int array.
                    ArrayList<Integer> grantResults = new ArrayList<>(map.size());
                    for (Boolean granted : (Iterable<Boolean>) values) {
                        grantResults.add(Integer.valueOf(granted.booleanValue() ? 0 : -1));
                    }
                    allGranted = PermissionUtils.allGranted(CollectionsKt.toIntArray(grantResults));
                }
                Debugger.w("ACF", "permissionLauncher result=" + allGranted);
                // Button visibility is refreshed on every result, before the grant decision.
                activationFragment.updateButtonVisibility();
                // Auto-provision runs only when everything was granted, the tunable is on, and the
                // view model has not started yet.
                if (allGranted && activationFragment.getUiTunables().autoProvisionEnabled && !activationFragment.getViewModel().isStarted()) {
                    activationFragment.attemptAutoProvision();
                } else if (!allGranted) {
                    activationFragment.getPermissionFactory().showPermissionDenied(activationFragment.getPhonePermissions2());
                }
                return;
            }
            case 3: {
                EmailSupportFragment emailSupportFragment = (EmailSupportFragment) this.target;
                boolean granted = (Boolean) obj;
                // A denied answer is ignored here, so nothing is shown to the user.
                if (granted) {
                    emailSupportFragment.openAccountPicker();
                }
                return;
            }
            case 4: {
                ImagePickerFragment imagePickerFragment = (ImagePickerFragment) this.target;
                List list = (List) obj;
                // Any non-null list, even an empty one, sets result and so suppresses the cancel
                // toast. Only a non-empty list reaches the listener, and that listener may itself
                // be null.
                if (list != null) {
                    if (!list.isEmpty()) {
                        Debugger.i("IPF", "process gallery image count=$" + list.size());
                        ImagePickerFragment.ImageSelectionListener selectionListener = imagePickerFragment.getSelectionListener();
                        if (selectionListener != null) {
                            selectionListener.onImagesSelected(list);
                        }
                    }
                    result = Unit.INSTANCE;
                }
                // A null list is read as a cancelled pick.
                if (result == null) {
                    Debugger.i("IPF", "cancel gallery image");
                    Context context = imagePickerFragment.getContext();
                    // getContext() is null once the fragment is detached, in which case the toast
                    // is skipped.
                    if (context != null) {
                        String message = imagePickerFragment.getString(R.string.error_no_gallery);
                        FragmentActivityExtKt.showToast(context, message, Toast.LENGTH_SHORT);
                    }
                }
                // The picker is dismissed on both the selection path and the cancel path.
                imagePickerFragment.dismiss();
                return;
            }
            case 5: {
                PTTButtonSettingFragment settingFragment = (PTTButtonSettingFragment) this.target;
                ActivityResult activityResult = (ActivityResult) obj;
                Debugger.i("BLEPREF", "result code=" + activityResult.getResultCode() + " data=" + activityResult.getData());
                // Cleared before the Bluetooth check, whatever the result code; the code and data
                // are only logged.
                settingFragment.awaitingResult = false;
                if (settingFragment.isBleAvailable()) {
                    // Walks the static service chain down to the RxBleClient. An unbound service
                    // or any null link leaves result null, so stateCase stays -1 and no handler
                    // runs.
                    if (ESChatServiceConnection.bound) {
                        ServiceBinder binder = ESChatServiceConnection.coreManager;
                        if (binder != null) {
                            CoreServiceManager coreServiceManager = binder.service.coreManager;
                            if (coreServiceManager != null) {
                                ESChatBleManager bleManager = coreServiceManager.bleManager;
                                if (bleManager != null) {
                                    RxBleClient bleClient = bleManager.bleClient;
                                    if (bleClient != null) {
                                        state = bleClient.getState();
                                        result = state;
                                    }
                                }
                            }
                        }
                    }
                    if (result != null) {
                        // Maps the client state to a case: READY to 1, BLUETOOTH_NOT_ENABLED to 2,
                        // BLUETOOTH_NOT_AVAILABLE to 3. Any other state, such as a
                        // location-related one, maps to -1 and runs no handler.
                        stateCase = state == RxBleClient.State.READY ? 1 : state == RxBleClient.State.BLUETOOTH_NOT_ENABLED ? 2 : state == RxBleClient.State.BLUETOOTH_NOT_AVAILABLE ? 3 : -1;
                    }
                    if (stateCase != 1) {
                        if (stateCase != 2) {
                            if (stateCase == 3) {
                                settingFragment.handleBleUnavailable();
                            }
                        } else {
                            settingFragment.handleBluetoothDisabled();
                        }
                    } else {
                        settingFragment.handleBleReady();
                    }
                }
                return;
            }
            default: {
                // Covers mode 1 and every mode not listed above.
                ViewImageFragment viewImageFragment = (ViewImageFragment) this.target;
                boolean granted = (Boolean) obj;
                if (granted) {
                    viewImageFragment.shareImage();
                } else {
                    String message = viewImageFragment.getString(R.string.share_image_perm);
                    // A refused share permission shows the share_image_perm string instead of
                    // sharing.
                    viewImageFragment.showMessage(message, 0);
                }
                return;
            }
        }
    }

    @Override
    public final void run() {
        // Mode 1 starts and binds the service on PttAppMain. Any other mode treats target as a
        // KeyStoreCallback and delegates to it.
        if (this.$nukeInternal != 1) {
            KeyStoreCallback coreStarter = (KeyStoreCallback) this.target;
            // Logs at error level under LogcatObserver.logTag before delegating.
            Log.e(LogcatObserver.logTag, "Done creating keys. Start core");
            coreStarter.run();
            return;
        }
        PttAppMain pttAppMain = (PttAppMain) this.target;
        PttAppMain.startAndBindService(pttAppMain);
    }

    /**
     * Ignores the mode: target is always cast to ESChatBleManager, and each throwable is reported
     * as a ConnectionState error.
     */
    @Override
    public final void accept(Object obj) {
        ((ESChatBleManager) this.target).reportError((Throwable) obj, ESChatBleManagerError.Type.ConnectionState);
    }
}
