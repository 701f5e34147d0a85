/*
 * Abstract base holding the four views of a BLE device row: the root ConstraintLayout, an icon and
 * two text views, each assigned once in the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class BleDeviceBaseBinding
extends ViewDataBinding {
    public static final int layoutId = 0;
    public final ImageView iconView;
    public final ConstraintLayout rootLayout;
    public final TextView statusView;
    public final TextView titleView;

    public BleDeviceBaseBinding(Object object, View view, ConstraintLayout constraintLayout, ImageView imageView, TextView textView, TextView textView2) {
        // Zero observable local fields are registered, so no data change can trigger a rebind
        // through this base.
        super(object, view, 0);
        this.rootLayout = constraintLayout;
        this.iconView = imageView;
        this.titleView = textView;
        this.statusView = textView2;
    }
}
