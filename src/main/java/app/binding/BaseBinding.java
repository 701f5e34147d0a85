/*
 * Minimal base binding that keeps no views and observes no local fields.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class BaseBinding extends ViewDataBinding {

    public BaseBinding(Object obj, View root) {
        super(obj, root, 0);
    }
}
