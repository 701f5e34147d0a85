/*
 * Lays out three side-by-side views (pager, divider and right container) as a weighted
 * ConstraintLayout chain, and lets the user resize them. updateDivider picks a fixed or draggable
 * divider and applies weights saved in preferences. splitAt, driven by DividerTouchListener, turns
 * a screen x into new weights, saves them under the same keys and reapplies the chain. lastX is
 * the touch position shared with that listener.
 */
package app.orientation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import com.milalia.eptt.android.common.tunable.platforms.ImpulseWirelessVM3;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import app.kotlin.UnitObject;
import app.layout.AppUtils;

public final class SplitLayoutController {
    public UiTunables uiTunables;
    public float lastX;

    /**
     * Returns the Kotlin Unit singleton when the layout exists; when the binder has no layout it
     * returns null and nothing changes. weights must hold exactly three values, one per view in
     * ids order.
     */
    public final UnitObject applyChain(TabFragment tabFragment, float[] weights) {
        ConstraintSet constraintSet = new ConstraintSet();
        UnitObject result = null;
        ConstraintLayout constraintLayout = tabFragment.getTabBinder().viewLayout;
        if (constraintLayout != null) {
            constraintSet.clone(constraintLayout);
            int[] ids = new int[]{R.id.viewPager2, R.id.divider, R.id.rightFragmentContainer};
            if (weights.length != ids.length) {
                throw new IllegalArgumentException("must have 2 or more widgets in a chain");
            }
            // Horizontal chain of the three panes, weighted by the given values
            constraintSet.setHorizontalWeight(ids[0], weights[0]);
            // The chain style is set on the head view, which is the first id.
            constraintSet.setHorizontalChainStyle(ids[0], ConstraintSet.CHAIN_SPREAD_INSIDE);
            constraintSet.connect(ids[0], ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            // Each neighbouring pair is linked in both directions, because ConstraintLayout treats
            // views as a chain only when the links are mutual, and only then do the weights take
            // effect.
            for (int i = 1; i < ids.length; i++) {
                int id = ids[i];
                constraintSet.connect(ids[i], ConstraintSet.LEFT, ids[i - 1], ConstraintSet.RIGHT);
                constraintSet.connect(ids[i - 1], ConstraintSet.RIGHT, ids[i], ConstraintSet.LEFT);
                constraintSet.setHorizontalWeight(ids[i], weights[i]);
            }
            constraintSet.connect(ids[ids.length - 1], ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.applyTo(constraintLayout);
            result = UnitObject.INSTANCE;
        }
        return result;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void updateDivider(TabFragment tabFragment, boolean singlePane, boolean staticDivider) {
        if (!singlePane) {
            // A static divider gets the static width and loses any touch listener, so it cannot be
            // dragged.
            if (staticDivider) {
                View view = tabFragment.getTabBinder().divider;
                ViewGroup.LayoutParams layoutParams;
                if (view == null) {
                    layoutParams = null;
                } else {
                    layoutParams = view.getLayoutParams();
                }
                if (layoutParams != null) {
                    layoutParams.width = (int) tabFragment.getResources().getDimension(R.dimen.divider_static_width);
                }
                View divider = tabFragment.getTabBinder().divider;
                if (divider != null) {
                    divider.setOnTouchListener(null);
                }
            } else {
                View view = tabFragment.getTabBinder().divider;
                ViewGroup.LayoutParams layoutParams = view == null ? null : view.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = (int) tabFragment.getResources().getDimension(R.dimen.divider_width);
                }
                View divider = tabFragment.getTabBinder().divider;
                if (divider != null) {
                    // A new listener bound to this controller, so drags update the shared lastX.
                    divider.setOnTouchListener(new DividerTouchListener(this, tabFragment));
                }
            }
            Context context = tabFragment.getContext();
            float[] weights;
            // Without a context the defaults are used. Otherwise saved weights, written by
            // splitAt, override the defaults of 0.45, 0.1 and 0.45.
            if (context == null) {
                weights = new float[]{0.45f, 0.1f, 0.45f};
            } else {
                SharedPreferences prefs = AppUtils.getPrefs(context);
                weights = new float[]{prefs.getFloat("landscape.weights.left", 0.45f),
                        prefs.getFloat("landscape.weights.div", 0.1f),
                        prefs.getFloat("landscape.weights.right", 0.45f)};
            }
            applyChain(tabFragment, weights);
        } else {
            // uiTunables has no null check here, so it must be assigned before a single-pane call.
            UiTunables uiTunables = this.uiTunables;
            if (uiTunables.getTunables() instanceof ImpulseWirelessVM3) {
                View view = tabFragment.getTabBinder().divider;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                View rightContainer = tabFragment.getTabBinder().rightFragmentContainer;
                if (rightContainer != null) {
                    rightContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * x is a raw screen coordinate passed in by the touch listener.
     */
    public final void splitAt(TabFragment tabFragment, float x) {
        float screenWidth;
        FragmentActivity activity = tabFragment.getActivity();
        // With no activity the width is 0, so the range check below can never pass and the split
        // is left as it was.
        if (activity == null) {
            screenWidth = 0.0f;
        } else {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            screenWidth = size.x;
        }
        View view = tabFragment.getTabBinder().divider;
        float dividerWidth = view == null ? 0 : view.getWidth();
        // Keeps the split away from both edges: x must be greater than the divider width plus 20
        // pixels, and less than the screen width minus the divider width.
        if (x > dividerWidth + 20.0f && x < screenWidth - dividerWidth) {
            float[] weights = new float[3];
            float ratio = x / screenWidth;
            float dividerRatio = dividerWidth / screenWidth;
            // The divider keeps its own share, and the two panes split the rest around x. Example:
            // a width of 1000, a divider of 40 and x of 400 give a ratio of 0.4 and a divider
            // ratio of 0.04, so the weights are 0.38, 0.04 and 0.58, which sum to 1.
            weights[0] = ratio - (dividerRatio / ((float) 2));
            weights[1] = dividerRatio;
            weights[2] = 1 - ratio - (dividerRatio / ((float) 2));
            String str = "LM";
            StringBuilder sb = new StringBuilder();
            sb.append("splitScreen x=");
            sb.append(x);
            sb.append(" s=");
            sb.append(screenWidth);
            sb.append(" l=");
            sb.append(ratio);
            sb.append(" -> [");
            sb.append(weights[0]);
            sb.append(", ");
            sb.append(weights[1]);
            sb.append(", ");
            sb.append(weights[2]);
            sb.append(']');
            Debugger.i(str, sb.toString());
            Context context = tabFragment.getContext();
            if (context != null) {
                SharedPreferences prefs = AppUtils.getPrefs(context);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putFloat("landscape.weights.left", weights[0]);
                edit.putFloat("landscape.weights.div", weights[1]);
                edit.putFloat("landscape.weights.right", weights[2]);
                // Saved under the keys updateDivider reads, so the next layout starts from this
                // split; apply writes the preferences asynchronously.
                edit.apply();
            }
            applyChain(tabFragment, weights);
        }
    }
}
