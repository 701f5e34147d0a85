/*
 * Abstract base for the map contexts menu, holding its root NestedScrollView, two icons and four
 * menu buttons as final fields. The constructor takes the two ImageViews first, then the four
 * Buttons, then the scroll view. A subclass must pass them in exactly that order, because the
 * types alone don't tell the buttons or the icons apart. inflate creates the binding from
 * map_contexts_frag using the default component.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public abstract class ContextsMenuBaseBinding
extends ViewDataBinding {
    public static final int layoutId = 0;
    public final Button allContactsButton;
    public final Button allSelectedContactsButton;
    public final Button inCallButton;
    public final ImageView closeIcon;
    public final ImageView configureIcon;
    public final NestedScrollView scrollView;
    public final Button selectedGroupButton;

    public ContextsMenuBaseBinding(Object object, View view, ImageView imageView, ImageView imageView2, Button button, Button button2, Button button3, Button button4, NestedScrollView nestedScrollView) {
        // No observable fields are tracked, so the base never rebinds on data changes.
        super(object, view, 0);
        this.closeIcon = imageView;
        this.configureIcon = imageView2;
        this.allContactsButton = button;
        this.allSelectedContactsButton = button2;
        this.inCallButton = button3;
        this.selectedGroupButton = button4;
        this.scrollView = nestedScrollView;
    }

    /**
     * Inflates map_contexts_frag; with attachToRoot false, root only supplies layout params.
     */
    public static ContextsMenuBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        return (ContextsMenuBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.map_contexts_frag, root, attachToRoot, component);
    }
}
