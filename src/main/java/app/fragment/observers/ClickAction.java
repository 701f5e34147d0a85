/*
 * One click listener shared by several unrelated buttons: variant picks the action and target
 * carries the object it acts on, cast inside each branch. Variant 0 pops an ActFragment and
 * navigates back, and variants 1 and 2 forward the click to the activation and support-email
 * fragments. Variant 3 closes the tab drawer and completes the apw flow, variant 4 pops the image
 * viewer through its orientation manager, and any other value dismisses a Snackbar. A target whose
 * type does not match its variant fails with ClassCastException on click.
 */
package app.fragment.observers;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.kotlin.UnitObject;
import app.orientation.ViewController;
import app.util.CommonUtils;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.milalia.eptt.android.domain.ShowApwMng;
import com.milalia.eptt.android.fragment.ActFragment;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.fragment.EmailSupportFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.ViewImageFragment;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Objects;

public final class ClickAction implements View.OnClickListener {
    public final int variant;

    public final Object target;

    public ClickAction(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            // Although default is written first, Java checks every case label before using it, so
            // only variants outside 0 to 4 reach this branch.
            default:
                BaseTransientBottomBar snackbar = (Snackbar) this.target;
                CommonUtils.checkNotNullParam(snackbar, "$snackBar");
                snackbar.dismiss();
                return;
            case 0:
                ActFragment actFragment = (ActFragment) this.target;
                CommonUtils.checkNotNullParam(actFragment, "this$0");
                FragmentActivity it = actFragment.getActivity();
                // unitObject stays null only when the fragment has no activity, which is the case
                // logged as a skipped pop.
                UnitObject unitObject = null;
                if (it != null) {
                    // Same call as ActBackCallback uses, so this button and the system back key
                    // take the same navigation path.
                    FragmentActivityExtKt.popFragmentAndNavBack(it, false, true);
                    unitObject = UnitObject.INSTANCE;
                }
                if (unitObject == null) {
                    Debugger.w("BF", "popFragmentAndNavBack skip");
                    return;
                }
                return;
            case 1:
                ActivationFragment activationFragment = (ActivationFragment) this.target;
                CommonUtils.checkNotNullParam(activationFragment, "this$0");
                activationFragment.onButtonClick();
                return;
            case 2:
                EmailSupportFragment emailSupportFragment = (EmailSupportFragment) this.target;
                CommonUtils.checkNotNullParam(emailSupportFragment, "this$0");
                emailSupportFragment.sendSupportMessage();
                return;
            case 3:
                TabFragment tabFragment = (TabFragment) this.target;
                Objects.requireNonNull(TabFragment.Companion);
                CommonUtils.checkNotNullParam(tabFragment, "this$0");
                // The tab drawer menu is closed before showApwMng is checked, so it closes even when
                // the check below throws.
                tabFragment.getTabBinder().drawer.closeDrawers();
                ShowApwMng showApwMng = tabFragment.showApwMng;
                if (showApwMng != null) {
                    showApwMng.onDone();
                    return;
                } else {
                    CommonUtils.throwUninitialized("apwMng");
                    throw null;
                }
            case 4:
                ViewImageFragment viewImageFragment = (ViewImageFragment) this.target;
                CommonUtils.checkNotNullParam(viewImageFragment, "this$0");
                ViewController.ViewControllerDefaultImpls.popFragmentDefault(viewImageFragment.getOrientationManager(), false, 1, null);
                return;
        }
    }
}
