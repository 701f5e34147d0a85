/*
 * Shows the email-support validation result using two flags fixed when the listener is built.
 */
package app.fragment.observers;

import android.view.View;

import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.EmailSupportFragment;

public final class EmailSupportSendClickListener implements View.OnClickListener {
    public final EmailSupportFragment fragment;
    /**
     * Both flags are captured at construction, so a click reports the validity recorded then, not
     * the current field contents.
     */
    public final boolean option1;
    public final boolean option2;

    public void onClick(View view) {
        EmailSupportFragment emailSupportFragment = this.fragment;
        boolean z = this.option1;
        boolean z2 = this.option2;
        int i = EmailSupportFragment.NO_FLAGS;
        CommonUtils.checkNotNullParam(emailSupportFragment, "this$0");
        emailSupportFragment.showValidationError(z, z2);
    }

    public EmailSupportSendClickListener(EmailSupportFragment emailSupportFragment, boolean z, boolean z2) {
        this.fragment = emailSupportFragment;
        this.option1 = z;
        this.option2 = z2;
    }
}
