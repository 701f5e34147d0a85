/*
 * Turns a click on any button of the held BaseDialog into a call to that dialog's no-listener. The
 * clicked button and its index are never read, so every button behaves the same.
 */
package app.dialog;

import android.content.DialogInterface;

import app.util.CommonUtils;

import com.milalia.eptt.android.dialog.BaseDialog;

public final class BaseDialogClickListener implements DialogInterface.OnClickListener {
    public final BaseDialog dialog;


    @Override
    public final void onClick(DialogInterface dialogInterface, int argInt) {
        BaseDialog baseDialog = dialog;
        int DEFAULT_VALUE = BaseDialog.DEFAULT_VALUE;
        // The dialog is null-checked before its no-listener is fetched and invoked.
        CommonUtils.checkNotNullParam(baseDialog, "this$0");
        baseDialog.getNoListener().invoke();
    }

    public BaseDialogClickListener(final BaseDialog argDialog) {
        super();
        this.dialog = argDialog;
    }
}
