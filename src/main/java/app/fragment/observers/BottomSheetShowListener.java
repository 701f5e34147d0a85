/*
 * Once the image picker's dialog is shown, finds the bottom-sheet view inside it and passes its
 * BottomSheetBehavior to the fragment. It then sets the peek height from a dimension resource the
 * fragment names and attaches an ImagePickerBottomSheetCallback. The work runs on show, when the
 * dialog's view hierarchy with design_bottom_sheet exists. Any exception is logged and swallowed,
 * so setup failures never leave onShow, though steps already done stay applied.
 */
package app.fragment.observers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.milalia.eptt.android.fragment.ImagePickerBottomSheetCallback;
import com.milalia.eptt.android.fragment.ImagePickerFragment;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import app.util.CommonUtils;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final Dialog dialog;
    public final ImagePickerFragment fragment;

    public BottomSheetShowListener(Dialog dialog, ImagePickerFragment imagePickerFragment) {
        this.dialog = dialog;
        this.fragment = imagePickerFragment;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Dialog dialog = this.dialog;
        ImagePickerFragment imagePickerFragment = this.fragment;
        CommonUtils.checkNotNullParam(dialog, "$this_apply");
        CommonUtils.checkNotNullParam(imagePickerFragment, "this$0");
        try {
            Context context = dialog.getContext();
            // A dialog without a context skips the whole setup without logging.
            if (context != null) {
                BottomSheetBehavior from = BottomSheetBehavior.from(dialog.findViewById(R.id.design_bottom_sheet));
                CommonUtils.checkNotNullWithMessage(from, "from(findViewById(R.id.design_bottom_sheet))");
                imagePickerFragment.setBottomSheetBehavior(from);
                // getPeekHeight supplies a dimension resource id, which is converted here to
                // pixels for the current resources.
                from.setPeekHeight(context.getResources().getDimensionPixelSize(imagePickerFragment.getPeekHeight()));
                // The behavior is read back from the fragment rather than reused from from. If it
                // is unset, the throw null after throwUninitialized raises a NullPointerException,
                // which the catch below logs.
                BottomSheetBehavior bottomSheetBehavior = imagePickerFragment.getBottomSheetBehavior();
                if (bottomSheetBehavior != null) {
                    bottomSheetBehavior.addBottomSheetCallback(new ImagePickerBottomSheetCallback(imagePickerFragment));
                } else {
                    CommonUtils.throwUninitialized("bottomSheetBehavior");
                    throw null;
                }
            }
        } catch (Exception e) {
            Debugger.w("IPF", CommonUtils.formatString("Fail onCreateDialog ", e.getMessage()));
        }
    }
}
