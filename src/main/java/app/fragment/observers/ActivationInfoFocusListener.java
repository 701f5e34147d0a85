/*
 * Swaps an info icon between a highlighted drawable while it has focus and the plain drawable
 * otherwise, so focus shows on the image itself.
 */
package app.fragment.observers;

import android.view.View;
import android.widget.ImageView;

import com.syscom.eptt.android.R;

import app.util.CommonUtils;

public final class ActivationInfoFocusListener implements View.OnFocusChangeListener {
    public final ImageView imageView;

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        CommonUtils.checkNotNullParam(this.imageView, "$this_apply");
        // The drawable depends only on hasFocus; the view argument is not used.
        this.imageView.setImageResource(hasFocus ? R.drawable.ic_activation_info_highlight : R.drawable.activation_info);
    }

    public ActivationInfoFocusListener(final ImageView imageView) {
        this.imageView = imageView;
    }
}
