/*
 * Turns a click on any button of a dialog into a call to the held ProgressDialog's yes-listener,
 * and ignores the clicked index. This is the counterpart of DialogButtonClickListener's non-zero
 * type, which invokes the same dialog's no-listener.
 */
package app.dialog;

import android.content.DialogInterface;

import app.util.CommonUtils;

import com.milalia.eptt.android.dialog.ProgressDialog;

public final class ProgressDialogClickListener implements DialogInterface.OnClickListener {
    public final ProgressDialog dialog;

    public ProgressDialogClickListener(ProgressDialog argDialog) {
        super();
        this.dialog = argDialog;
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int argInt) {
        ProgressDialog progress = dialog;
        int NONE = ProgressDialog.NONE;
        CommonUtils.checkNotNullParam(progress, "this$0");
        progress.getYesListener().invoke();
    }
}
