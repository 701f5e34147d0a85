/*
 * Clickable span that opens the dialer with the span's text as a tel: number; DIAL only fills the
 * number in and the user still places the call, so no call permission is needed.
 */
package app.ui3;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.milalia.eptt.jcommon.Debugger;

import app.util.CommonUtils;

public final class PhoneLinkSpan extends ClickableSpan {
    public final Fragment fragment;
    public final SpannableString text;

    public PhoneLinkSpan(Fragment fragment, SpannableString text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void onClick(@NonNull View widget) {
        CommonUtils.checkNotNullParam(widget, "widget");
        Fragment fragment = this.fragment;
        String text = this.text.toString();
        CommonUtils.checkNotNullWithMessage(text, "ss.toString()");

        // Failures from startActivity, for example with no dialer app or a detached fragment, are
        // logged under tag SSA and the click is otherwise ignored.
        try {
            fragment.startActivity(new Intent("android.intent.action.DIAL")
                    .setData(Uri.parse(CommonUtils.formatString("tel:", text))));
        } catch (Exception e) {
            Debugger.w("SSA", CommonUtils.formatString("Fail openDialerPad: ", e));
        }
    }
}
