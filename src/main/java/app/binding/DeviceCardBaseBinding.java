/*
 * Abstract base for a device card that nests two child bindings, body and deviceBody, under a
 * CardView.
 */
package app.binding;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class DeviceCardBaseBinding
extends ViewDataBinding {
    public final AbstractTextPairBinding body;
    public final BaseBinding deviceBody;
    public final CardView cardView;

    public DeviceCardBaseBinding(Object object, View view, AbstractTextPairBinding abstractTextPairBinding, CardView cardView, BaseBinding baseBinding) {
        // Two local fields are declared to the base here, where the other bindings pass zero.
        super(object, view, 2);
        this.body = abstractTextPairBinding;
        this.cardView = cardView;
        this.deviceBody = baseBinding;
    }
}
