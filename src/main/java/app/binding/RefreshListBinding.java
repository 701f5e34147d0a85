package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Base for a swipe-to-refresh list layout; the list is passed before the refresh container.
 */
public abstract class RefreshListBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout swipeRefresh;

  public static final int bindingIndex = 0;

  public RefreshListBinding(Object bindingComponent, View root,
      RecyclerView recyclerView, SwipeRefreshLayout swipeRefresh) {
    // No observable fields are tracked.
    super(bindingComponent, root, 0);
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }
}
