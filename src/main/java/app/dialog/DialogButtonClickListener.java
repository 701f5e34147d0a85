/*
 * Routes a dialog button click by a type code fixed at construction. Type 0 treats the held
 * fragment as a BaseDialog and invokes its yes-listener. Any other type treats it as a
 * ProgressDialog and invokes its no-listener. The clicked button and its index are not read.
 */
package app.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import app.util.CommonUtils;

import com.milalia.eptt.android.dialog.BaseDialog;
import com.milalia.eptt.android.dialog.ProgressDialog;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final DialogFragment dialog;


    @Override
    public final void onClick(DialogInterface dialogInterface, int argInt) {
        switch(type) {
            case 0:
                BaseDialog baseDialog = (BaseDialog) dialog;
                int ctx = BaseDialog.DEFAULT_VALUE;
                CommonUtils.checkNotNullParam(baseDialog, "this$0");
                baseDialog.getYesListener().invoke();
                break;
            default:
                ProgressDialog progress = (ProgressDialog) dialog;
                int NONE = ProgressDialog.NONE;
                CommonUtils.checkNotNullParam(progress, "this$0");
                progress.getNoListener().invoke();
                break;
        }
    }

    /**
     * The type must fit the dialog's class: type 0 needs a BaseDialog and any other value needs a
     * ProgressDialog. A mismatch only fails with ClassCastException when the button is clicked.
     */
    public DialogButtonClickListener(final DialogFragment argDialog, final int argType) {
        super();
        this.type = argType;
        this.dialog = argDialog;
    }
}
