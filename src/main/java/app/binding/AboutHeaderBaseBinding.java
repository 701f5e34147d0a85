/*
 * Abstract base for the about header binding; it registers no observable fields with
 * ViewDataBinding.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AboutHeaderBaseBinding
extends ViewDataBinding {
    public AboutHeaderBaseBinding(Object object, View view) {
        super(object, view, 0);
    }
}
