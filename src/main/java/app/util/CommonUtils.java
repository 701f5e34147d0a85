package app.util;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.os.Build;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import app.privaren.AbstractCallEntry;
import com.milalia.eptt.core.common.CallHistEntry;
import dagger.android.support.AndroidSupportInjection;
import java.util.concurrent.CancellationException;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.ExceptionsKt;
import kotlinx.coroutines.channels.ReceiveChannel;
import android.view.inputmethod.InputMethodManager;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.color.MaterialColors;
import com.google.maps.android.SphericalUtil;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.ListManagementResult;
import com.milalia.eptt.core.common.Packet;
import com.syscom.eptt.android.R;
import com.milalia.eptt.jcommon.Debugger;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

import io.reactivex.exceptions.Exceptions;
import util.AppExtensionsKt;
import kotlin.Pair;
import kotlin.UninitializedPropertyAccessException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Static helpers shared by the whole app: null and equality checks in the Kotlin style, string
 * joining for log lines, view visibility, preference text, packet packing and small Android
 * helpers (notifications, keyboard, colors, gallery).
 */
public final class CommonUtils {

    public CommonUtils() {
    }

    // ---- null checks and equality (Kotlin style) ----

    /**
     * Ends the ringing of the alert call shown last: its ring timeout (AppUtils.pendingListener)
     * is dropped and, while the service is ready, taken off the service's timers.
     */
    public static void stopActiveSession() {
        app.audio3.AbstractEventBase pending = app.layout.AppUtils.pendingListener;
        app.layout.AppUtils.pendingListener = null;
        com.milalia.eptt.android.service.ESChatService service = app.layout.AppUtils.getServiceIfReady();
        if (pending != null && service != null && service.coreManager != null) {
            service.coreManager.timerScheduler.cancel(pending);
        }
    }

    public static void checkNotNullParam(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }

    /** Throws when an expression that must give a value gave null; expression is its source. */
    public static void checkNotNullWithMessage(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        checkNotNullWithMessage(value, expression);
    }

    public static void checkNotNullValue(Object value, String expression) {
        checkNotNullWithMessage(value, expression);
    }

    /** Throws for a lateinit property read before it was set. */
    public static void throwUninitialized(String propertyName) {
        throw new UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }

    public static void throwUninitializedProperty(String propertyName) {
        throwUninitialized(propertyName);
    }

    /** Null-safe equals: two nulls are equal. */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean equalsNullable(Object first, Object second) {
        return areEqual(first, second);
    }

    public static int compareInts(int first, int second) {
        return Integer.compare(first, second);
    }

    /** Rethrows errors that must never be swallowed (VirtualMachineError, ThreadDeath, LinkageError). */
    public static void rethrowFatal(Throwable t) {
        Exceptions.throwIfFatal(t);
    }

    @SafeVarargs
    public static <T> HashSet<T> hashSetOf(T... elements) {
        return new HashSet<>(Arrays.asList(elements));
    }

    // ---- strings and log lines ----

    /** Joins a text and a value the way Kotlin's string plus does ("null" for null). */
    public static String stringPlus(String text, Object value) {
        return text + value;
    }

    public static String formatString(String text, Object value) {
        return stringPlus(text, value);
    }

    public static String concat(String text, Object value) {
        return stringPlus(text, value);
    }

    /** Appends the flag to the line and logs it under tag. */
    public static void appendField(StringBuilder line, boolean flag, String tag) {
        line.append(flag);
        Debugger.i(tag, line.toString());
    }

    public static void appendAndLog(StringBuilder line, boolean flag, String tag) {
        appendField(line, flag, tag);
    }

    public static void logWith(StringBuilder line, boolean flag, String tag) {
        appendField(line, flag, tag);
    }

    public static void logWithFlag(StringBuilder line, boolean flag, String tag) {
        appendField(line, flag, tag);
    }

    // ---- packets ----

    /** Packs four values of one byte each, in order. */
    public static void packFourBytes(Packet packet, int first, int second, int third, int fourth) {
        packet.pack8(first);
        packet.pack8(second);
        packet.pack8(third);
        packet.pack8(fourth);
    }

    // ---- views ----

    public static void setVisibleOrGone(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void visibleOrGone(View view, boolean visible) {
        setVisibleOrGone(view, visible);
    }

    public static void setVisible(View view, boolean visible) {
        setVisibleOrGone(view, visible);
    }

    public static void setVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void setGone(View view) {
        view.setVisibility(View.GONE);
    }

    /** Sets one of View.VISIBLE (0), View.INVISIBLE (4) or View.GONE (8). */
    public static void setVisibilityFromCode(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Adds a vertical divider between the list's rows. */
    public static void addDividerDecoration(RecyclerView list) {
        list.addItemDecoration(new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL));
    }

    /** Takes off the dividers addDividerDecoration put on the list. */
    public static void removeDividerDecoration(RecyclerView list) {
        for (int i = list.getItemDecorationCount() - 1; i >= 0; i--) {
            if (list.getItemDecorationAt(i) instanceof DividerItemDecoration) {
                list.removeItemDecorationAt(i);
            }
        }
    }

    /** Turns off the item animator's change animation, so updated rows do not flash. */
    public static void disableDefaultAnimations(RecyclerView list) {
        RecyclerView.ItemAnimator animator = list.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    // ---- colors ----

    /** The color a theme attribute resolves to in context, or defaultColor when unset. */
    public static int resolveColor(Context context, int attr, int defaultColor) {
        return MaterialColors.getColor(context, attr, defaultColor);
    }

    /** The color a theme attribute resolves to in the view's theme. */
    public static int getThemeAttrValue(View view, int attr) {
        return MaterialColors.getColor(view, attr);
    }

    /** Lays overlayColor at the given alpha factor (0..1) over the opaque backgroundColor. */
    public static int withAlphaFactor(int backgroundColor, int overlayColor, float alphaFactor) {
        return MaterialColors.layer(backgroundColor, overlayColor, alphaFactor);
    }

    // ---- preferences ----

    public static String getPreferenceString(Preference preference, int resId) {
        return preference.getContext().getString(resId);
    }

    public static String getString(Preference preference, int resId) {
        return getPreferenceString(preference, resId);
    }

    /** Fills the list with (label resource, value) rows and selects value. */
    @SafeVarargs
    public static void bindEntries(ListPreference preference, Context context, int value, Pair<Integer, Integer>... entries) {
        AppExtensionsKt.setEntriesFromPairs(preference, context, value, entries);
    }

    // ---- location ----

    /** Distance in meters between two points. */
    public static double distanceBetween(LatLng from, LatLng to) {
        return SphericalUtil.computeDistanceBetween(from, to);
    }

    // ---- system services ----

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    /** A new, empty image entry in the shared pictures, for the camera to write its photo to. */
    public static Uri createImageUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Saves bitmap as a JPEG in the shared pictures and reports the outcome to onResult. Returns
     * the new image's uri, or null when it could not be saved.
     */
    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap, Function1<? super Boolean, Unit> onResult) {
        Uri uri = null;
        boolean saved = false;
        try {
            uri = createImageUri(context);
            if (uri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    saved = out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
        } catch (Exception e) {
            Debugger.w("CommonUtils", "saveBitmapToGallery failed " + e);
        }
        if (!saved && uri != null) {
            context.getContentResolver().delete(uri, null, null);
            uri = null;
        }
        onResult.invoke(saved);
        return uri;
    }

    // ---- recent call entries ----

    /** A group call entry (call type 1). */
    public static boolean isTypeOne(AbstractCallEntry entry) {
        return entry.getCallType() == CallHistEntry.CallType.GROUP;
    }

    public static boolean isGroupEntry(AbstractCallEntry entry) {
        return isTypeOne(entry);
    }

    /** A private (ad hoc) call entry (call type 0). */
    public static boolean isPrivateEntry(AbstractCallEntry entry) {
        return entry.getCallType() == CallHistEntry.CallType.ADHOC;
    }

    /** The participant who started the call, or null when the entry has none. */
    public static CallHistEntry.Participant getOriginatorParticipant(AbstractCallEntry entry) {
        return entry.originator;
    }

    /** The user id of the call's originator, or 0 when the entry has none. */
    public static int getOriginatorUserId(AbstractCallEntry entry) {
        return entry.originator != null ? entry.originator.userId : 0;
    }

    // ---- coroutines and live data ----

    public static CoroutineScope createScope(CoroutineContext context) {
        return CoroutineScopeKt.CoroutineScope(context);
    }

    /**
     * Cancels the channel once its consumer is done; a failure of the consumer becomes the cause
     * of the cancellation.
     */
    public static void consumeQueued(ReceiveChannel<?> channel, Throwable cause) {
        CancellationException cancellation = null;
        if (cause != null) {
            cancellation = cause instanceof CancellationException
                    ? (CancellationException) cause
                    : ExceptionsKt.CancellationException("Channel was consumed, consumer had failed", cause);
        }
        channel.cancel(cancellation);
    }

    /** Posts the text again so observers filter anew, unless it is null or empty. */
    public static void postNonEmptyText(MutableLiveData<String> text) {
        String value = text.getValue();
        if (value != null && !value.isEmpty()) {
            text.postValue(value);
        }
    }

    // ---- dependency injection ----

    public static void injectFragment(Fragment fragment) {
        AndroidSupportInjection.inject(fragment);
    }

    // ---- system ----

    /**
     * From Android 8 the account list is restricted: an app sees only accounts shared with it,
     * so it is no use for finding the user's address.
     */
    public static boolean isAccountAccessRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    // ---- error texts ----

    /** The title and text shown for an ErrorCode. */
    public static final class ErrorInfo {
        public final int titleRes;
        public final int messageResId;
        public final String title;
        public final String text;

        public ErrorInfo(int titleRes, int messageResId, String title, String text) {
            this.titleRes = titleRes;
            this.messageResId = messageResId;
            this.title = title;
            this.text = text;
        }
    }

    /** Title and text for an ErrorCode; a code without its own text gets the generic error. */
    public static ErrorInfo getErrorInfo(Context context, int errorCode) {
        int titleRes;
        int messageResId;
        switch (errorCode) {
            case ErrorCode.AUTH_FAILURE: titleRes = R.string.error_title_sign_in; messageResId = R.string.error_auth_failure; break;
            case ErrorCode.SERVER_BUSY: titleRes = R.string.error_title_server; messageResId = R.string.error_server_busy; break;
            case ErrorCode.SOFTWARE_INVALID: titleRes = R.string.error_title_app; messageResId = R.string.error_software_invalid; break;
            case ErrorCode.NETWORK_TIMEOUT: titleRes = R.string.error_title_network; messageResId = R.string.error_network_timeout; break;
            case ErrorCode.NETWORK_FAILURE: titleRes = R.string.error_title_network; messageResId = R.string.error_network_failure; break;
            case ErrorCode.FILESYSTEM_FULL: titleRes = R.string.error_title_app; messageResId = R.string.error_filesystem_full; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_BUSY: titleRes = R.string.error_title_update; messageResId = R.string.error_config_update_failure_busy; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_TIMEOUT: titleRes = R.string.error_title_update; messageResId = R.string.error_config_update_failure_timeout; break;
            case ErrorCode.STARTUP_FAILURE: titleRes = R.string.error_title_app; messageResId = R.string.error_startup_failure; break;
            case ErrorCode.UPDATE_SERVICE_STATE_FAILURE: titleRes = R.string.error_title_update; messageResId = R.string.error_update_service_state_failure; break;
            case ErrorCode.UPDATE_PRESENCE_FAILURE: titleRes = R.string.error_title_update; messageResId = R.string.error_update_presence_failure; break;
            case ErrorCode.GET_GROUP_MEMBER_PRESENCE_FAILURE: titleRes = R.string.error_title_update; messageResId = R.string.error_get_group_member_presence_failure; break;
            case ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE: titleRes = R.string.error_title_call; messageResId = R.string.error_originate_adhoc_call_failure; break;
            case ErrorCode.ORIGINATE_GROUP_CALL_FAILURE: titleRes = R.string.error_title_call; messageResId = R.string.error_originate_group_call_failure; break;
            case ErrorCode.LIST_MANAGEMENT_FAILURE: titleRes = R.string.error_title_update; messageResId = R.string.error_list_management_failure; break;
            case ErrorCode.FATAL_ERROR: titleRes = R.string.error_title_app; messageResId = R.string.error_fatal_error; break;
            case ErrorCode.NETWORK_OFFLINE: titleRes = R.string.error_title_network; messageResId = R.string.error_network_offline; break;
            case ErrorCode.UNTRUSTED: titleRes = R.string.error_title_security; messageResId = R.string.error_untrusted; break;
            case ErrorCode.KEY_AGREE_FAILED: titleRes = R.string.error_title_security; messageResId = R.string.error_key_agree_failed; break;
            case ErrorCode.VP_REQUIRED: titleRes = R.string.error_title_security; messageResId = R.string.error_vp_required; break;
            case ErrorCode.SECURITY_ERROR: titleRes = R.string.error_title_security; messageResId = R.string.error_security_error; break;
            case ErrorCode.SERVER_AUTH_FAILURE: titleRes = R.string.error_title_sign_in; messageResId = R.string.error_server_auth_failure; break;
            case ErrorCode.ANSWER_CALL_FAILURE: titleRes = R.string.error_title_call; messageResId = R.string.error_answer_call_failure; break;
            case ErrorCode.SET_ENTRY_DND_FAILURE: titleRes = R.string.error_title_update; messageResId = R.string.error_set_entry_dnd_failure; break;
            case ErrorCode.SERVER_UNTRUSTED: titleRes = R.string.error_title_security; messageResId = R.string.error_server_untrusted; break;
            case ErrorCode.OPERATION_NOT_ALLOWED: titleRes = R.string.error_title_app; messageResId = R.string.error_operation_not_allowed; break;
            case ErrorCode.LOCATION_MANAGEMENT_FAILURE: titleRes = R.string.error_title_update; messageResId = R.string.error_location_management_failure; break;
            case ErrorCode.MAX_CALL_LIMIT: titleRes = R.string.error_title_call; messageResId = R.string.error_max_call_limit; break;
            case ErrorCode.CALL_INVALID: titleRes = R.string.error_title_call; messageResId = R.string.error_call_invalid; break;
            case ErrorCode.LIST_SYNC_FAILURE: titleRes = R.string.error_title_update; messageResId = R.string.error_list_sync_failure; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_INTERNAL: titleRes = R.string.error_title_update; messageResId = R.string.error_config_update_failure_internal; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_DEVICE_NOT_FOUND: titleRes = R.string.error_title_update; messageResId = R.string.error_config_update_failure_device_not_found; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_DEVICE_NOT_TRUSTED: titleRes = R.string.error_title_security; messageResId = R.string.error_config_update_failure_device_not_trusted; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_PUBLIC_KEY_REQUIRED: titleRes = R.string.error_title_security; messageResId = R.string.error_config_update_failure_public_key_required; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_PUBLIC_KEY_MISMATCH: titleRes = R.string.error_title_security; messageResId = R.string.error_config_update_failure_public_key_mismatch; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_REQUIRED: titleRes = R.string.error_title_sign_in; messageResId = R.string.error_config_update_failure_access_token_required; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_INVALID: titleRes = R.string.error_title_sign_in; messageResId = R.string.error_config_update_failure_access_token_invalid; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_USER_NOT_FOUND: titleRes = R.string.error_title_sign_in; messageResId = R.string.error_config_update_failure_user_not_found; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_UNIQUE_NAME_MISSING: titleRes = R.string.error_title_sign_in; messageResId = R.string.error_config_update_failure_unique_name_missing; break;
            case ErrorCode.PROCESSING_DELAY_EXCEEDED: titleRes = R.string.error_title_server; messageResId = R.string.error_processing_delay_exceeded; break;
            case ErrorCode.SERVER_TOO_OLD: titleRes = R.string.error_title_server; messageResId = R.string.error_server_too_old; break;
            case ErrorCode.FEATURE_NOT_SUPPORTED: titleRes = R.string.error_title_app; messageResId = R.string.error_feature_not_supported; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_SECURITY_ERROR: titleRes = R.string.error_title_security; messageResId = R.string.error_config_update_failure_security_error; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_SSL_HANDSHAKE_ERROR: titleRes = R.string.error_title_security; messageResId = R.string.error_config_update_failure_ssl_handshake_error; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_GENERAL_TRANSIENT: titleRes = R.string.error_title_update; messageResId = R.string.error_config_update_failure_general_transient; break;
            case ErrorCode.SERVER_CERTIFICATE_NAME_MISMATCH: titleRes = R.string.error_title_security; messageResId = R.string.error_server_certificate_name_mismatch; break;
            case ErrorCode.SERVER_CERTIFICATE_EXPIRED: titleRes = R.string.error_title_security; messageResId = R.string.error_server_certificate_expired; break;
            case ErrorCode.SERVER_CERTIFICATE_BAD: titleRes = R.string.error_title_security; messageResId = R.string.error_server_certificate_bad; break;
            case ErrorCode.VP_INTERNAL_ERROR: titleRes = R.string.error_title_security; messageResId = R.string.error_vp_internal_error; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_CODE_EXPIRED: titleRes = R.string.error_title_sign_in; messageResId = R.string.error_config_update_failure_code_expired; break;
            case ErrorCode.EMAIL_SUPPORT_FAILURE: titleRes = R.string.error_title_app; messageResId = R.string.error_email_support_failure; break;
            case ErrorCode.CONFIG_UPDATE_FAILURE_GENERAL_PERMANENT: titleRes = R.string.error_title_update; messageResId = R.string.error_config_update_failure_general_permanent; break;
            case ErrorCode.INVALID_PARAMETER: titleRes = R.string.error_title_app; messageResId = R.string.error_invalid_parameter; break;
            default: titleRes = R.string.error; messageResId = R.string.unknown; break;
        }
        // Without a context only the resource ids are filled in (see toErrorCode).
        return new ErrorInfo(titleRes, messageResId, context != null ? context.getString(titleRes) : null,
                context != null ? context.getString(messageResId) : null);
    }

    /** The string resource of an ErrorCode's text, the one getErrorInfo picks. */
    public static int toErrorCode(int errorCode) {
        return getErrorInfo(null, errorCode).messageResId;
    }

    /** What the user is told (and can do) about an ErrorCode. */
    public static String getErrorRemedy(Context context, int errorCode) {
        return getErrorInfo(context, errorCode).text;
    }

    public static String getErrorMessage(int errorCode, Context context) {
        return getErrorInfo(context, errorCode).text;
    }

    /**
     * Why a call ended, for a CallEndReason; null for a normal end or a reason without a text.
     * A busy group and a busy contact get their own texts.
     */
    public static String getCallErrorMessage(Context context, boolean ended, boolean isGroup, int reason) {
        int resId;
        switch (reason) {
            case 3: resId = R.string.call_end_rejected; break;
            case 5: resId = R.string.call_end_dropped; break;
            case 7: resId = R.string.call_end_list_out_of_sync; break;
            case 12: resId = R.string.call_end_not_responding; break;
            case 15: resId = isGroup ? R.string.call_end_busy_group : R.string.call_end_busy_contact; break;
            case 16: resId = R.string.call_end_no_answer; break;
            case 17: resId = R.string.call_end_overridden; break;
            case 24: resId = R.string.call_end_retry; break;
            default: return null;
        }
        return context.getString(resId);
    }

    /** The text for a ListManagementResult that is neither success nor canceled. */
    public static String listManagementResultText(int result, Context context) {
        return context.getString(getFailStringRes(result));
    }

    /** The string resource for a ListManagementResult that is neither success nor canceled. */
    public static int getFailStringRes(int result) {
        int resId;
        switch (result) {
            case ListManagementResult.FAILURE_USER_AUTHENTICATION: resId = R.string.lm_result_user_authentication; break;
            case ListManagementResult.FAILURE_NOT_ALLOWED: resId = R.string.lm_result_not_allowed; break;
            case ListManagementResult.FAILURE_NAME_UNKNOWN: resId = R.string.lm_result_name_unknown; break;
            case ListManagementResult.FAILURE_SERVER_UNAVAILABLE: resId = R.string.lm_result_server_unavailable; break;
            case ListManagementResult.FAILURE_OUT_OF_MEMORY: resId = R.string.lm_result_out_of_memory; break;
            case ListManagementResult.FAILURE_CONTACT_LIST_FULL: resId = R.string.lm_result_contact_list_full; break;
            case ListManagementResult.FAILURE_GROUP_LIST_FULL: resId = R.string.lm_result_group_list_full; break;
            case ListManagementResult.FAILURE_GROUP_MEMBER_LIST_FULL: resId = R.string.lm_result_group_member_list_full; break;
            case ListManagementResult.FAILURE_GLOBAL_LIST_FULL: resId = R.string.lm_result_global_list_full; break;
            case ListManagementResult.FAILURE_INVALID_GROUP_NAME: resId = R.string.lm_result_invalid_group_name; break;
            case ListManagementResult.FAILURE_GROUP_DELETE_VIOLATION: resId = R.string.lm_result_group_delete_violation; break;
            case ListManagementResult.FAILURE_NO_RESULTS: resId = R.string.lm_result_no_results; break;
            case ListManagementResult.FAILURE_UNKNOWN: resId = R.string.lm_result_unknown; break;
            case ListManagementResult.FAILURE_USERNAME_TAKEN: resId = R.string.lm_result_username_taken; break;
            case ListManagementResult.BULK_CONTACT_NONE_FOUND: resId = R.string.lm_result_bulk_contact_none_found; break;
            case ListManagementResult.FAILURE_DUPLICATE_NAME: resId = R.string.lm_result_duplicate_name; break;
            default: resId = R.string.list_management_failure; break;
        }
        return resId;
    }
}
