/*
 * Dispatches a view click on a type code chosen at construction. The held target is cast to the
 * class that code expects and one action is run on it: closing the contact-info dialog, opening
 * the about URL, popping the add-contact or create-group fragment while telling the activity view
 * model about toolbar navigation, going back from message compose, starting a PTT button scan, or
 * asking the snackbar's session store to reconnect. The clicked view is never read. A target of
 * the wrong class fails with ClassCastException only when the click arrives.
 */
package app.dialog;

import android.view.View;

import actions.DialogActionListener;
import app.orientation.ViewController;
import app.util.CommonUtils;

import com.milalia.eptt.android.dialog.ContactInfoDialog;
import com.milalia.eptt.android.fragment.AboutFragment;
import com.milalia.eptt.android.fragment.AddContactToGroupFragment;
import com.milalia.eptt.android.fragment.CreateGroupFragment;
import com.milalia.eptt.android.fragment.MessageComposeFragment;
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment;
import com.milalia.eptt.android.util.SnackBarUtil;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

public final class ViewClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;


    @Override
    public final void onClick(View argView) {
        // Codes 0 to 5 each name one target class; any other value, not only 6, falls to the
        // SnackBarUtil branch.
        switch(type) {
            case 0:
                ContactInfoDialog contactInfoDialog = (ContactInfoDialog) target;
                int ctx = ContactInfoDialog.DEFAULT_MODE;
                CommonUtils.checkNotNullParam(contactInfoDialog, "this$0");
                contactInfoDialog.dismiss();
                break;
            case 1:
                AboutFragment aboutFragment = (AboutFragment) target;
                int NO_VALUE = AboutFragment.DEFAULT_MODE;
                CommonUtils.checkNotNullParam(aboutFragment, "this$0");
                // The R.string.about_url text is checked non-null before goToUrl opens it.
                String about_url = aboutFragment.getString(R.string.about_url);
                CommonUtils.checkNotNullWithMessage(about_url, "getString(R.string.about_url)");
                aboutFragment.goToUrl(about_url);
                break;
            case 2:
                AddContactToGroupFragment addContactToGroupFragment = (AddContactToGroupFragment) target;
                int getPositionStatus = AddContactToGroupFragment.DEFAULT_INDEX;
                CommonUtils.checkNotNullParam(addContactToGroupFragment, "this$0");
                addContactToGroupFragment.getPttActivityViewModel().onToolbarNavigation();
                // Here the view model hears of the navigation before the fragment is popped; the
                // create-group case below pops first and notifies afterwards.
                ViewController.ViewControllerDefaultImpls.popFragmentDefault(addContactToGroupFragment.getOrientationManager(), false, 1, null);
                break;
            case 3:
                CreateGroupFragment createGroupFragment = (CreateGroupFragment) target;
                int DEFAULT_INDEX = CreateGroupFragment.DEFAULT_VALUE;
                CommonUtils.checkNotNullParam(createGroupFragment, "this$0");
                Debugger.i("CGFRAG", "setupToolbar setNavigationOnClickListener");
                // Pop comes before onToolbarNavigation here, the reverse of the add-contact case
                // above.
                ViewController.ViewControllerDefaultImpls.popFragmentDefault(createGroupFragment.getOrientationManager(), false, 1, null);
                createGroupFragment.getPttActivityViewModel().onToolbarNavigation();
                break;
            case 4:
                MessageComposeFragment msgComposeFragment = (MessageComposeFragment) target;
                int MESSAGE_MAX_CHARS = MessageComposeFragment.DEFAULT_INT;
                CommonUtils.checkNotNullParam(msgComposeFragment, "this$0");
                msgComposeFragment.navigateBack();
                break;
            case 5:
                PTTButtonSettingFragment fragment = (PTTButtonSettingFragment) target;
                int INDEX_NONE = PTTButtonSettingFragment.INITIAL_VALUE;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                fragment.startScan();
                break;
            default:
                SnackBarUtil snackBarUtil = (SnackBarUtil) target;
                CommonUtils.checkNotNullParam(snackBarUtil, "this$0");
                // A null session store leaves the click without effect; only a present store is
                // asked to reconnect.
                DialogActionListener sessionStore = snackBarUtil.getSessionStore();
                if (sessionStore != null) {
                    sessionStore.reconnect();
                    break;
                }
                break;
        }
    }

    /**
     * Argument order is target, then type code; nothing checks that the target matches the code
     * until onClick casts it.
     */
    public ViewClickListener(final Object argTarget, final int argType) {
        super();
        this.type = argType;
        this.target = argTarget;
    }
}
