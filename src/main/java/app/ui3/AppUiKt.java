/*
 * Static Android UI helpers: restyling a TextView's text, shutting the app down, and showing or
 * hiding the status and navigation bars. The class has no fields, so no state carries over between
 * calls.
 */
package app.ui3;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.jcommon.Debugger;

import app.call3.CoreFacade;
import androidx.core.content.ContextCompat;
import app.util.CommonUtils;

public final class AppUiKt {

    /**
     * Replaces the text with a plain copy, coloured and underlined over its whole length. Spans
     * already on the text are lost through toString. colorId is resolved through ContextCompat.
     */
    public static final void applyUnderlinedColor(Activity activity, @NonNull TextView textView, int colorId) {
        String text = textView.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        // The colour span uses flags 18 and the underline uses flags 0; both run from 0 to the
        // text length, so an empty text gets zero-length spans.
        spannableString.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(activity, colorId)),
                0,
                spannableString.length(),
                18
        );
        spannableString.setSpan(
                new UnderlineSpan(),
                0,
                spannableString.length(),
                0
        );
        textView.setText(spannableString);
    }

    /**
     * Logs the reason, signs out, stops the service and kills the app process.
     */
    public static final void terminateApp(@NonNull Activity activity, CoreFacade facade,
                                          String reason) {
        CommonUtils.checkNotNullParam(activity, "<this>");
        CommonUtils.checkNotNullParam(reason, "famousLastWords");

        int sdkInt = Build.VERSION.SDK_INT;
        int pid = Process.myPid();
        // The reason is logged with pid and SDK level before any teardown, so it is recorded even
        // though the process dies below.
        Debugger.e("AE", "killMe: " + pid + ", " + sdkInt + ", reason=" + reason);
        // signOut(true) runs before the service is stopped, and the task is removed from recents
        // only after that.
        facade.signOut(true);
        ESChatServiceConnection connection = ESChatServiceConnection.INSTANCE;
        Debugger.i("ESC", "stopService");
        activity.stopService(new Intent(activity.getApplicationContext(), ESChatService.class));
        activity.finishAndRemoveTask();
        // Killing its own process ends everything at once, so no code after this call, including
        // the rest of the activity lifecycle, can be relied on to run.
        Process.killProcess(pid);
    }

    public static final void setSystemBarsVisible(@NonNull Window window, boolean show) {
        // WindowInsetsController exists only from API 30; older devices use setSystemUiVisibility,
        // where the combined flags hide the bars and 0 clears them so the bars show again.
        if (Build.VERSION.SDK_INT < 30) {
            window.getDecorView().setSystemUiVisibility(!show ? 2 | 4 | 4096 : 0);
        } else {
            WindowInsetsController insetsController = window.getDecorView().getWindowInsetsController();
            // A null controller makes the call do nothing.
            if (insetsController != null) {
                int types = WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars();
                if (!show) {
                    insetsController.hide(types);
                    // When hiding, the bars come back on a swipe; when showing, the transient
                    // swipe behaviour is set for any later hide.
                    insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE);
                } else {
                    insetsController.show(types);
                    insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            }
        }
    }
}
