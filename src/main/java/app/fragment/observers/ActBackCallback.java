/*
 * Back-press handler for an ActFragment: while the fragment is attached, it pops the fragment and
 * navigates back through its activity.
 */
package app.fragment.observers;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import com.milalia.eptt.android.fragment.ActFragment;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;

public final class ActBackCallback extends OnBackPressedCallback {
    public final ActFragment fragment;

    public ActBackCallback(ActFragment fragment2) {
        // Passing true makes the callback enabled, so it takes back presses as soon as it is added
        // to a dispatcher.
        super(true);
        this.fragment = fragment2;
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        FragmentActivity it = this.fragment.getActivity();
        if (it != null) {
            FragmentActivityExtKt.popFragmentAndNavBack(it, false, true);
        }
    }
}
