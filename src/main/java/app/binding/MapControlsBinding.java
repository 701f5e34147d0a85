package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

/**
 * Base for the map settings panel: close button, cluster zoom slider, detail and mode buttons
 * inside a scroll view.
 */
public abstract class MapControlsBinding extends ViewDataBinding {
  public final ImageView closeButton;

  public final SeekBar clusterZoomSeekBar;

  public final Button details3dButton;

  public final Button trafficButton;

  public final Button satelliteButton;

  public final Button standardButton;

  public final Button terrainButton;

  public final NestedScrollView scrollView;

  public static final int bindingIndex = 0;

  public MapControlsBinding(Object bindingComponent, View root,
      ImageView closeButton, SeekBar clusterZoomSeekBar, Button details3dButton, Button trafficButton,
      Button satelliteButton, Button standardButton, Button terrainButton,
      NestedScrollView scrollView) {
    // No observable fields are tracked, so nothing here schedules a rebind by itself.
    super(bindingComponent, root, 0);
    this.closeButton = closeButton;
    this.clusterZoomSeekBar = clusterZoomSeekBar;
    this.details3dButton = details3dButton;
    this.trafficButton = trafficButton;
    this.satelliteButton = satelliteButton;
    this.standardButton = standardButton;
    this.terrainButton = terrainButton;
    this.scrollView = scrollView;
  }

  /**
   * Inflates map_configuration_frag; with attachToRoot false, root only supplies layout params.
   */
  public static MapControlsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    return (MapControlsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.map_configuration_frag, root, attachToRoot, component);
  }
}
