/*
 * Binds the media playback screen, a CoordinatorLayout root holding an app bar, a toolbar, a list
 * and playback controls. mapBindings fills a 12-slot array, and the constructor casts the slots
 * into AbstractContactListBinding's fields. The dirty-flag methods only track whether a rebind is
 * pending, since no variables exist.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.syscom.eptt.android.R;

public final class MediaPlaybackBinding extends AbstractContactListBinding {
  /**
   * Slot 0 is the root, so ids take 1 to 11; the content and playBackControls slots are mapped but
   * only cast below, never stored.
   */
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();
  static {
    VIEW_IDS.put(R.id.appbar, 1);
    VIEW_IDS.put(R.id.playback_toolbar, 2);
    VIEW_IDS.put(R.id.content, 3);
    VIEW_IDS.put(R.id.playback_recycler_view, 4);
    VIEW_IDS.put(R.id.playBackControls, 5);
    VIEW_IDS.put(R.id.media_time_elapsed, 6);
    VIEW_IDS.put(R.id.media_progress_bar, 7);
    VIEW_IDS.put(R.id.media_time_remaining, 8);
    VIEW_IDS.put(R.id.media_reverse_button, 9);
    VIEW_IDS.put(R.id.media_play_pause_button, 10);
    VIEW_IDS.put(R.id.media_forward_button, 11);
  }

  public MediaPlaybackBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 12, null, VIEW_IDS));
  }
  private MediaPlaybackBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's order, not slot order: app bar (1), forward (11),
    // play-pause (10), progress bar (7), reverse (9), elapsed time (6), remaining time (8), list
    // (4), then toolbar (2).
    super(bindingComponent, root,
        (AppBarLayout) bindings[1],
        (ImageButton) bindings[11],
        (ImageButton) bindings[10],
        (ProgressBar) bindings[7],
        (ImageButton) bindings[9],
        (TextView) bindings[6],
        (TextView) bindings[8],
        (RecyclerView) bindings[4],
        (Toolbar) bindings[2]);
    // the remaining views are only type-checked
    ConstraintLayout content = (ConstraintLayout) bindings[3];
    ConstraintLayout playBackControls = (ConstraintLayout) bindings[5];
    ((CoordinatorLayout) bindings[0]).setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
}

  @Override
  public final void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public final boolean hasPendingBindings() {
    // Both the -1 from the field initializer and the 1 from invalidateAll report pending work.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1;
    }
    requestRebind();
  }
  // dirty flag
  public long mDirtyFlags = -1;

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // the layout declares no variables
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
