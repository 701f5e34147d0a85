/*
 * Base for a contact row binding. It holds two image views, two ConstraintLayout containers and
 * three text views as final fields, which a subclass passes in once from its mapped view tree.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ContactItemBaseBinding extends ViewDataBinding {

    public static final int NONE = 0;
    @NonNull
    public final ImageView badgeView;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final ConstraintLayout primaryContainer;
    @NonNull
    public final ConstraintLayout secondaryContainer;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final TextView timeView;
    @NonNull
    public final TextView titleView;

    public ContactItemBaseBinding(Object _bindingComponent, View _root
        , ImageView badgeView
        , ImageView iconView
        , ConstraintLayout primaryContainer
        , ConstraintLayout secondaryContainer
        , TextView subtitleView
        , TextView timeView
        , TextView titleView
    ) {
        // 0 local fields: this binding observes nothing, so no field change can start a rebind
        // from here.
        super(_bindingComponent, _root, 0);
        this.badgeView = badgeView;
        this.iconView = iconView;
        this.primaryContainer = primaryContainer;
        this.secondaryContainer = secondaryContainer;
        this.subtitleView = subtitleView;
        this.timeView = timeView;
        this.titleView = titleView;
    }

}
