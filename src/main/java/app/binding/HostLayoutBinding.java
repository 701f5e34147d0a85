/*
 * Abstract binding for a host layout with a RelativeLayout root, a fragment container and three
 * LinearLayout panels. The constructor stores the three LinearLayouts as left, center and right
 * panel in the order they are passed, so a subclass must supply them in that order.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

public abstract class HostLayoutBinding
extends ViewDataBinding {
    public static final int layoutId = 0;
    public final LinearLayout centerPanel;
    public final FragmentContainerView fragmentContainer;
    public final LinearLayout leftPanel;
    public final RelativeLayout rootPanel;
    public final LinearLayout rightPanel;

    public HostLayoutBinding(Object object, View view, RelativeLayout relativeLayout, FragmentContainerView fragmentContainerView, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3) {
        super(object, view, 0);
        this.rootPanel = relativeLayout;
        this.fragmentContainer = fragmentContainerView;
        this.leftPanel = linearLayout;
        this.centerPanel = linearLayout2;
        this.rightPanel = linearLayout3;
    }
}
