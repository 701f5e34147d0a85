/*
 * Handles two clicks on the email-support screen, chosen by kind. A non-zero kind pops the
 * fragment and navigates back. Kind 0 checks the email and message and passes both results to
 * showValidationError.
 */
package app.fragment.observers;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.EmailSupportFragment;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;

public final class EmailSupportClickListener implements View.OnClickListener {
    public final int kind;
    public final EmailSupportFragment fragment;

    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
            Fragment fragment2 = this.fragment;
            CommonUtils.checkNotNullParam(fragment2, "this$0");
            FragmentActivity activity = fragment2.getActivity();
            // A fragment that is detached from its activity ignores the click.
            if (activity != null) {
                FragmentActivityExtKt.popFragmentAndNavBack(activity, false, true);
                return;
            }
            return;
        }
        EmailSupportFragment emailSupportFragment = this.fragment;
        CommonUtils.checkNotNullParam(emailSupportFragment, "this$0");
        // Both checks run on every click, and their results go to showValidationError in the order
        // email first, then message.
        emailSupportFragment.showValidationError(emailSupportFragment.isEmailValid(), emailSupportFragment.isMessageNonEmpty());
    }

    public EmailSupportClickListener(EmailSupportFragment emailSupportFragment, int i) {
        this.kind = i;
        this.fragment = emailSupportFragment;
    }
}
