/*
 * Abstract base for a group member list item, holding a MaterialCheckBox, an image and two text
 * views as final fields. inflate builds it from group_member_list_item through
 * ViewDataBinding.inflateInternal with DataBindingUtil's default component, then casts the result
 * to this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.syscom.eptt.android.R;

public abstract class MemberBaseBinding
extends ViewDataBinding {
    public static final int layoutId = 0;
    public final MaterialCheckBox checkBox;
    public final ImageView avatarView;
    public final TextView departmentView;
    public final TextView typeView;

    public MemberBaseBinding(Object object, View view, MaterialCheckBox materialCheckBox, ImageView imageView, TextView textView, TextView textView2) {
        // Zero observed local fields, so only explicit invalidation schedules a rebind.
        super(object, view, 0);
        this.checkBox = materialCheckBox;
        this.avatarView = imageView;
        this.departmentView = textView;
        this.typeView = textView2;
    }

    /**
     * Inflates group_member_list_item; with attachToRoot false, root only supplies layout params.
     */
    public static MemberBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        // The cast throws ClassCastException if the binding produced for group_member_list_item is
        // not a MemberBaseBinding.
        return (MemberBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.group_member_list_item, root, attachToRoot, component);
    }
}
