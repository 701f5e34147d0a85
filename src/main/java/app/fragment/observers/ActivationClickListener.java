/*
 * Handles clicks on the activation screen, with caseId picking the action. Case 0 opens the
 * free-trial web address through a view intent. Every other caseId empties the fragment's input
 * field and puts focus in it.
 */
package app.fragment.observers;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import app.util.CommonUtils;

public final class ActivationClickListener implements View.OnClickListener {
    public final int caseId;
    public final ActivationFragment fragment;

    @Override
    public final void onClick(View view) {
        // caseId is fixed in the constructor, so one instance always performs the same action.
        switch (caseId) {
            case 0: {
                Fragment fragment = this.fragment;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                // A NoSuchFieldError raised here is caught and dropped, and the click then has no
                // effect.
                try {
                    String url = fragment.getString(R.string.freeTrialUrl);
                    CommonUtils.checkNotNullWithMessage(url, "getString(R.string.freeTrialUrl)");
                    // If the viewer activity cannot be started, for example because no app handles
                    // the link, the error is logged under tag ACF and not rethrown.
                    try {
                        fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                        Debugger.w("ACF", CommonUtils.formatString("Fail goToUrl: ", e));
                    }
                } catch (NoSuchFieldError noSuchFieldError) {
                }
                return;
            }
            default: {
                ActivationFragment fragment = this.fragment;
                CommonUtils.checkNotNullParam(fragment, "this$0");

                TextInputEditText inputField = fragment.getBinding().inputField;
                Editable text = inputField.getText();
                // getText() may return null, so clearing is guarded; requestFocus still runs in
                // that case.
                if (text != null) {
                    text.clear();
                }
                inputField.requestFocus();
            }
        }

    }

    public ActivationClickListener(final ActivationFragment fragment, final int caseId) {
        this.caseId = caseId;
        this.fragment = fragment;
    }
}
