/*
 * Shows a styled snackbar over an activity's content view and returns it. When the activity is
 * null, nothing is shown and the result is null.
 */
package app.swipe;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

public final class SnackbarHelper {

    public final static SnackbarHelper instance = new SnackbarHelper();

    // bit 8 of extraOptions selects the default duration
    public static Snackbar showSnackbar(Activity activity, String msg, int duration, int extraOptions) {
        // For example, extraOptions 8 or 9 forces LENGTH_LONG whatever duration was passed in,
        // while 0 keeps the caller's duration.
        if ((extraOptions & 8) != 0) {
            duration = Snackbar.LENGTH_LONG;
        }
        Snackbar snackBar = null;
        final String SNACK_TAG = "ESB";
        if (activity == null) {
            Debugger.w(SNACK_TAG, "Skip showWithText msg=" + msg);
        } else {
            snackBar = Snackbar.make(
                    activity.findViewById(android.R.id.content),
                    msg,
                    duration
            );
            // Styling happens between make and show: the background and the message text are
            // recolored, and the text is aligned to the start.
            final View snackBarView = snackBar.getView();
            final TextView text = snackBarView.findViewById(R.id.snackbar_text);
            final int bkColor = ContextCompat.getColor(activity, R.color.black_40);
            snackBarView.setBackgroundColor(bkColor);
            text.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            final int textColor = ContextCompat.getColor(activity, R.color.white);
            text.setTextColor(textColor);
            snackBar.show();
        }

        // Callers must handle null, which is returned whenever activity is null.
        return snackBar;
    }

    public static final class Companion {
    }
}
