package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.checkbox.MaterialCheckBox;

public abstract class MemberBaseBinding
extends ViewDataBinding {
    public static final int layoutId = 0;
    public final MaterialCheckBox checkBox;
    public final ImageView avatarView;
    public final TextView departmentView;
    public final TextView typeView;

    /**
     * Arguments are positional: checkbox, avatar, then the department and type TextViews in that
     * order. Both TextViews share a type, so a swap compiles unnoticed.
     */
    public MemberBaseBinding(Object object, View view, MaterialCheckBox materialCheckBox, ImageView imageView, TextView textView, TextView textView2) {
        super(object, view, 0);
        this.checkBox = materialCheckBox;
        this.avatarView = imageView;
        this.departmentView = textView;
        this.typeView = textView2;
    }
}
