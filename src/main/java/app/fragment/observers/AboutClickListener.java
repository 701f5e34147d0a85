/*
 * Handles the two click actions of the About screen, and switchId picks which one runs. A value of
 * 0 pops the current fragment and navigates back. Every other value opens the legal notices. Both
 * branches read the fragment's host activity when the click happens, so a click that arrives after
 * the fragment has detached finds no activity and only logs a warning under the "ABF" tag.
 */
package app.fragment.observers;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.milalia.eptt.android.fragment.AboutFragment;
import com.milalia.eptt.android.fragment.LegalNoticesFragment;
import com.milalia.eptt.android.navigation.ESChatNavigation;
import com.milalia.eptt.android.navigation.ESChatScreen;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import app.kotlin.UnitObject;
import app.util.CommonUtils;

public final class AboutClickListener implements View.OnClickListener {
    public final AboutFragment fragment;
    public final int switchId;

    public AboutClickListener(AboutFragment fragment, int switchId) {
        this.switchId = switchId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

        switch (switchId) {
            case 0: {
                final AboutFragment this_ = this.fragment;
                UnitObject result;
                FragmentActivity it = this_.getActivity();
                // getActivity() returns null once the fragment is no longer attached. In that case
                // result stays null, and that null triggers the warning below.
                if (it != null) {
                    FragmentActivityExtKt.popFragmentAndNavBack(it, false, true);
                    result = UnitObject.INSTANCE;
                } else {
                    result = null;
                }
                if (result == null) {
                    Debugger.w("ABF", "popFragmentAndNavBack skip");
                }
                return;
            }
            default: {
                final AboutFragment this_ = this.fragment;
                UnitObject result;
                // On the touch UI the legal notices are opened through a fragment
                // transaction. On the small-screen / no-touch UI the navigation component is used instead.
                if (!this_.getUiTunables().isSmallScreenOrNoTouch()) {
                    FragmentActivity it = this_.getActivity();
                    if (it != null) {
                        // Looks at whatever currently sits in fragmentContainer. If it is already
                        // a LegalNoticesFragment, that same instance is passed on; otherwise a new
                        // LegalNoticesFragment is created. Either way it goes to
                        // addAndAddToBackstack with the tag "legal".
                        Fragment fragment = it.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                        LegalNoticesFragment legalNotices = fragment instanceof LegalNoticesFragment
                                ? (LegalNoticesFragment) fragment : null;
                        FragmentActivityExtKt.addAndAddToBackstack(it,
                                legalNotices == null ? new LegalNoticesFragment() : legalNotices,
                                "legal", R.id.fragmentContainer);
                        result = UnitObject.INSTANCE;
                    } else {
                        result = null;
                    }
                    if (result == null) {
                        Debugger.w("ABF", "navigateToLegalNoticesFragment skip");
                    }
                } else {
                    ESChatNavigation navManager = this_.navigation;
                    // navigation is a late-initialized dependency. If it was never set,
                    // throwUninitialized reports it, and the following throw null ends the handler
                    // here, so navigateTo is never called on null.
                    if (navManager == null) {
                        CommonUtils.throwUninitialized("navigation");
                        throw null;
                    }
                    navManager.navigateTo(ESChatScreen.LegalNotice);
                }
            }
        }
    }
}
