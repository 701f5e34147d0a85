package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for a device list with an empty-state text; subclasses pass the list, container and text in
 * that order.
 */
public abstract class DeviceListBaseBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;

  public final ConstraintLayout container;

  public final TextView emptyText;

  public static final int bindingIndex = 0;

  public DeviceListBaseBinding(Object bindingComponent, View root,
      RecyclerView recyclerView, ConstraintLayout container, TextView emptyText) {
    // No observable fields are tracked.
    super(bindingComponent, root, 0);
    this.recyclerView = recyclerView;
    this.container = container;
    this.emptyText = emptyText;
  }
}
