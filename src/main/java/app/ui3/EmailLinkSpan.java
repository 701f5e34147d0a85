/*
 * Clickable span that, when tapped, has its fragment start a chooser titled "Email:" over apps
 * handling a SEND intent of type text/html, with the span's whole text as the single recipient
 * address.
 */
package app.ui3;

import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.milalia.eptt.jcommon.Debugger;

import app.util.CommonUtils;

public final class EmailLinkSpan extends ClickableSpan {
    public final Fragment fragment;
    public final SpannableString text;

    public EmailLinkSpan(Fragment fragment, SpannableString text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void onClick(@NonNull View widget) {
        CommonUtils.checkNotNullParam(widget, "widget");
        Fragment fragment = this.fragment;
        String text = this.text.toString();
        CommonUtils.checkNotNullWithMessage(text, "ss.toString()");

        // Any exception from startActivity, for example when the fragment is no longer attached,
        // is logged under tag SSA instead of crashing the click.
        try {
            fragment.startActivity(
                    Intent.createChooser(new Intent("android.intent.action.SEND")
                            .setType("text/html")
                            .putExtra("android.intent.extra.EMAIL", new String[]{text}), "Email:")
            );
        } catch (Exception e) {
            Debugger.w("SSA", CommonUtils.formatString("Fail openEmailClient: ", e));
        }
    }
}
