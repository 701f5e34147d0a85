/*
 * Routes callbacks from several sources to one stored target object. Activity results are
 * dispatched on kind, key events go to the service of a ButtonReceiverRegistry, and Rx consumer
 * events go to an ESChatBleManager. Each entry point casts target to the type it expects, so an
 * instance only works for the callbacks that match the target it was built with. Both kind and
 * target are set once in the constructor.
 */
package app.injection;

import android.content.Context;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import app.audio.VoiceAudioController;
import app.audio3.ButtonReceiverRegistry;
import app.ble.RegistrationEvent;
import app.privaren.KeyEventRegistry;
import app.permission.PermissionUtils;
import com.polidea.rxandroidble2.RxBleDevice;
import com.milalia.eptt.android.PttActivity;
import com.milalia.eptt.android.di.base.BaseActivity;
import com.milalia.eptt.android.dpad.messaging.DpadComposeFragment;
import com.milalia.eptt.android.fragment.EmailSupportFragment;
import com.milalia.eptt.android.fragment.ImagePickerFragment;
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment;
import com.milalia.eptt.android.fragment.ViewImageFragment;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.android.service.PttBleEventListener;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callback shared by several screens and services: {@code target} is the object it acts on
 * and {@code kind} selects which activity result handler runs.
 */
@SuppressWarnings({"rawtypes"})
public final class CallbackDispatcher implements
        ActivityResultCallback,
        io.reactivex.functions.Consumer,
        VoiceAudioController.MediaButtonListener,
        KeyEventRegistry.OtherEventListener {

    // Selects the onActivityResult branch: 0 to 4 each pick a specific screen type, and any other
    // value, including negatives, falls to the ViewImageFragment branch.
    public final int kind;
    // The object every callback acts on. Each method casts it to its own expected type, so a
    // target that does not match the callback or kind in use fails with ClassCastException.
    public final Object target;

    // Handles key event codes from the registry. Code 0 ends all calls, 10 selects the next
    // channel and 11 the previous one. Any other code is only logged.
    public void onOtherEvent(int otherEventFired) {
        final ButtonReceiverRegistry registry = (ButtonReceiverRegistry) target;
        final CoreServiceManager manager = registry.service;
        // A registry whose service is null stops here with NullPointerException, before anything
        // is logged.
        Objects.requireNonNull(manager);
        Debugger.i("ESCMan", "otherEventFired=" + otherEventFired);
        if (otherEventFired == 0) {
            // Ending calls is skipped when there are no active calls, so repeated 0 events are
            // harmless.
            if (manager.callManager.hasActiveCalls()) {
                Debugger.i("ESCMan", "end all calls");
                manager.callManager.endAllCalls(2, false);
            }
        } else if (otherEventFired == 10) {
            manager.channelReceivers.selectorCallback.selectNextChannel();
        } else if (otherEventFired == 11) {
            manager.channelReceivers.selectorCallback.selectPreviousChannel();
        }
    }

    // The result object's type depends on kind. Kinds 0, 2 and 4 expect a permission-name to
    // granted-flag map, and the others expect a single Boolean. A null Boolean fails on unboxing.
    @Override
    public void onActivityResult(Object bleBondStateChangeResult) {
        switch (kind) {
            case 0 -> {
                final BaseActivity activity = (PttActivity) target;
                final Map<String, Boolean> result = (Map<String, Boolean>) bleBondStateChangeResult;
                // The Kotlin intrinsic fails fast when target is null, because the cast above lets
                // null through.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The whole result map is handed to the permission use case together with the
                // fixed request code 9.
                activity.getPermissionUseCase().processPermissionsResult(activity, 9, result);
            }
            case 1 -> {
                final DpadComposeFragment fragment = (DpadComposeFragment) target;
                final boolean isGranted = (boolean) bleBondStateChangeResult;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (isGranted) {
                    // When permission is granted but no image is pending, nothing happens.
                    String file = fragment.pendingImage;
                    if (file != null) {
                        fragment.shareImageAsync(file);
                    }
                } else {
                    fragment.showToastMessage(R.string.share_image_perm);
                }
            }
            case 2 -> {
                final EmailSupportFragment fragment = (EmailSupportFragment) target;
                final Map<String, Boolean> result = (Map<String, Boolean>) bleBondStateChangeResult;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The result map is not read. The permission is checked again against the context
                // from getContext(), and when that context is null the phone number is left unfilled.
                boolean hasReadPhoneState = false;
                final Context context = fragment.getContext();
                if (context != null) {
                    hasReadPhoneState = PermissionUtils.hasPhonePermission(context);
                }
                if (hasReadPhoneState) {
                    fragment.fillPhoneNumberFromDevice();
                }
            }
            case 3 -> {
                final ImagePickerFragment fragment = (ImagePickerFragment) target;
                boolean isAllowed = (boolean) bleBondStateChangeResult;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (isAllowed) {
                    Debugger.i("IPF", "camera permission allowed");
                    fragment.captureImage();
                } else {
                    Debugger.w("IPF", "camera permission denied");
                }
            }
            case 4 -> {
                final PTTButtonSettingFragment fragment = (PTTButtonSettingFragment) target;
                boolean hasPermission = false;
                final Map<String, Boolean> result = (Map<String, Boolean>) bleBondStateChangeResult;
                                Debugger.i("BLEPREF", "permissionResult " + result);
                final Collection<Boolean> values = result.values();
                // The instanceof test is always true for a Collection, so only emptiness decides
                // the branch. A non-empty map gives true only if every value is Boolean.TRUE. A
                // false or null value ends the loop with false; for example {A=true, B=false}
                // blocks the scan.
                if (!(values instanceof Collection) || !values.isEmpty()) {
                    final Iterator<Boolean> it = values.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            hasPermission = true;
                            break;
                        }
                        final Boolean allowed = it.next();
                        if (!Boolean.TRUE.equals(allowed)) {
                            break;
                        }
                    }
                } else {
                    // no results counts as all granted
                    hasPermission = true;
                }
                // The scan starts only when permission is held and the fragment reports a BLE
                // headset.
                if (hasPermission && fragment.isHeadsetBtLe()) {
                    fragment.startScan();
                }
            }
            default -> {
                // Reached for every kind outside 0 to 4. On denial it shows the save-image
                // permission string as a short toast.
                final ViewImageFragment fragment = (ViewImageFragment) target;
                boolean allowed = (boolean) bleBondStateChangeResult;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (allowed) {
                    fragment.saveImage();
                } else {
                    final String msg = fragment.getString(R.string.save_image_perm);
                    Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.save_image_perm)");
                    fragment.showMessage(msg, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    // Rx consumer entry point. The event must be a RegistrationEvent or the cast fails. Apart from
    // that cast the event is not read, and previousDevice drives the work.
    @Override
    public final void accept(Object obj) {
        final ESChatBleManager esChatBleManager = (ESChatBleManager) target;
        final RegistrationEvent registered = (RegistrationEvent) obj;
        Objects.requireNonNull(esChatBleManager);
        final RxBleDevice prevDevice = esChatBleManager.previousDevice;
        // A null previous device is logged with an empty name instead of failing.
        Debugger.i("ESCBLE", "onRegistered device=" + (prevDevice != null ? prevDevice.getName() : ""));
        final PttBleEventListener listener = esChatBleManager.stateListener;
        // The disconnect is reported only when both the listener and the previous device are
        // non-null.
        if (listener != null) {
            final RxBleDevice device = esChatBleManager.previousDevice;
            if (device != null) {
                listener.onDeviceDisconnected(device);
            }
        }
    }

    // Arguments arrive as target then kind, the reverse of the field order.
    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
