/*
 * ViewController that opens full-screen fragments in the host activity's fragment container for a
 * fixed set of view states, reaching the activity through the fragment it holds. It keeps no state
 * of its own: the page index is null, the reported state is always UnknownViewState, and attachMap
 * and dismiss do nothing.
 */
package app.orientation;

import androidx.fragment.app.FragmentActivity;

import com.milalia.eptt.android.di.base.BaseFragment;
import com.milalia.eptt.android.fragment.MapFragment;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.android.viewState.ViewState;
import com.syscom.eptt.android.R;

import app.util.CommonUtils;

public final class ViewStateController implements ViewController {
    /**
     * Source of the activity; every action does nothing while this is null or detached from an
     * activity.
     */
    public BaseFragment fragment;

    @Override
    public final void attachMap(MapFragment mapFragment) {
    }

    @Override
    public final void dismiss() {
    }

    @Override
    public final Integer getPageIndex() {
        return null;
    }

    @Override
    public final ViewState getViewState() {
        return ViewState.UnknownViewState.INSTANCE;
    }

    /**
     * Does nothing when fragment is null or has no activity.
     */
    @Override
    public final void popFragment(boolean showMessages) {
        BaseFragment fragment = this.fragment;
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                // The two flags passed here are fixed and do not depend on showMessages.
                FragmentActivityExtKt.popFragmentAndNavBack(activity,
                        false, true);
            }
        }
    }

    @Override
    public final void showState(ViewState viewState, boolean shouldSave, boolean isProgressVisible) {
        // The state is compared against each singleton in turn, and the first match opens its
        // fragment. States other than these five are ignored, and shouldSave and isProgressVisible
        // do not affect the outcome.
        if (CommonUtils.equalsNullable(viewState, ViewState.ComposeViewState.INSTANCE)) {
            BaseFragment fragment = this.fragment;
            if (fragment != null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    // Each branch targets R.id.fragmentContainer through the FragmentActivity
                    // extension for its screen.
                    FragmentActivityExtKt.showMessageComposeFragment(activity,
                            R.id.fragmentContainer);
                }
            }
        } else if (CommonUtils.equalsNullable(viewState, ViewState.ViewImageViewState.INSTANCE)) {
            BaseFragment fragment = this.fragment;
            if (fragment != null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    FragmentActivityExtKt.showViewImageFragment(activity,
                            R.id.fragmentContainer);
                }
            }
        } else if (CommonUtils.equalsNullable(viewState, ViewState.PlaybackViewState.INSTANCE)) {
            BaseFragment fragment = this.fragment;
            if (fragment != null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    FragmentActivityExtKt.showPlayBackFragment(activity,
                            R.id.fragmentContainer);
                }
            }
        } else if (CommonUtils.equalsNullable(viewState, ViewState.AddContactToGroupViewState.INSTANCE)) {
            BaseFragment fragment = this.fragment;
            if (fragment != null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    FragmentActivityExtKt.showAddContactToGroupFragment(activity,
                            R.id.fragmentContainer);
                }
            }
        } else if (CommonUtils.equalsNullable(viewState, ViewState.CreateGroupViewState.INSTANCE)) {
            BaseFragment fragment = this.fragment;
            if (fragment != null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    FragmentActivityExtKt.showCreateGroupFragment(activity,
                            R.id.fragmentContainer);
                }
            }
        }

    }

    /**
     * fragment may be null; the methods check it before use.
     */
    public ViewStateController(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
