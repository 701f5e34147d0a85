/*
 * Holds the RecyclerView, ConstraintLayout root and TextView of the audio_path_widget_frag layout
 * and inflates that layout through data binding. The three-argument inflate does the work with the
 * default binding component, and the one-argument form delegates to it with no parent and no
 * attach, leaving the caller to place the view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syscom.eptt.android.R;

public abstract class DeviceListBaseBinding extends ViewDataBinding {
  public final RecyclerView apwList;

  public final ConstraintLayout apwRoot;

  public final TextView tvNoDevices;

  public static final int bindingIndex = 0;

  public DeviceListBaseBinding(Object bindingComponent, View root,
      RecyclerView apwList, ConstraintLayout apwRoot, TextView tvNoDevices) {
    // Zero observed local fields; nothing here is watched for changes.
    super(bindingComponent, root, 0);
    this.apwList = apwList;
    this.apwRoot = apwRoot;
    this.tvNoDevices = tvNoDevices;
  }

  /**
   * Inflates audio_path_widget_frag; with attachToRoot false, root only supplies layout params.
   */
  public static DeviceListBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    return (DeviceListBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.audio_path_widget_frag, root, attachToRoot, component);
  }

  /**
   * Inflates audio_path_widget_frag with no parent.
   */
  public static DeviceListBaseBinding inflate(LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent, so the caller must
    // add the view and size it itself.
    return inflate(inflater, null, false);
  }
}
