/*
 * Forwards window insets to the email-support fragment's static handler.
 */
package app.fragment.observers;

import android.view.View;
import android.view.WindowInsets;

import com.milalia.eptt.android.fragment.EmailSupportFragment;

public final class EmailSupportInsetsListener implements View.OnApplyWindowInsetsListener {
    public final EmailSupportFragment fragment;

    public EmailSupportInsetsListener(EmailSupportFragment emailSupportFragment) {
        this.fragment = emailSupportFragment;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        EmailSupportFragment.applyWindowInsets(this.fragment, windowInsets);
        // The insets received are returned unchanged.
        return windowInsets;
    }
}
