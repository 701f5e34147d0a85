/*
 * Observer bound to a parent fragment with three caseId branches: 0, 1 and any other value. Each
 * branch ignores the incoming value and only reads the parent's view lifecycle owner.
 */
package app.fragment.observers;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.util.CommonUtils;

public final class MapContextObserver implements Observer {
    public final int caseId;
    public final Fragment parentFragment;

    @Override
    public final void onChanged(final Object other) {
        // All three branches run the same statements, so caseId does not change the outcome. The
        // owner lookup throws IllegalStateException if it runs while the parent's view is absent,
        // for example before onCreateView or after onDestroyView.
        switch (caseId) {
            case 0: {
                CommonUtils.checkNotNullParam(this.parentFragment, "$parentFragment");
                this.parentFragment.getViewLifecycleOwner();
                break;
            }
            case 1: {
                CommonUtils.checkNotNullParam(this.parentFragment, "$parentFragment");
                this.parentFragment.getViewLifecycleOwner();
                break;
            }
            default: {
                CommonUtils.checkNotNullParam(this.parentFragment, "$parentFragment");
                this.parentFragment.getViewLifecycleOwner();
                break;
            }
        }
    }

    public MapContextObserver(final Fragment parentFragment, final int caseId) {
        this.caseId = caseId;
        this.parentFragment = parentFragment;
    }
}
