/*
 * Changes the email-support send icon when the watched view gains or loses focus.
 */
package app.fragment.observers;

import android.view.View;

import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.EmailSupportFragment;
import com.syscom.eptt.android.R;

public final class EmailSupportFocusListener implements View.OnFocusChangeListener {
    public final EmailSupportFragment fragment;

    public void onFocusChange(View view, boolean z) {
        EmailSupportFragment emailSupportFragment = this.fragment;
        int i = EmailSupportFragment.NO_FLAGS;
        CommonUtils.checkNotNullParam(emailSupportFragment, "this$0");
        // The focused image is used while the view has focus, and the "on" image otherwise.
        emailSupportFragment.getBinding().sendIcon.setImageResource(z ? R.drawable.email_support_send_focused : R.drawable.email_support_send_on);
    }

    public EmailSupportFocusListener(EmailSupportFragment emailSupportFragment) {
        this.fragment = emailSupportFragment;
    }
}
