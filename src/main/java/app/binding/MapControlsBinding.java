/*
 * Holds the controls of a map settings panel, a close image, a zoom SeekBar, two detail buttons,
 * three map-mode buttons and the NestedScrollView root, and inflates map_configuration_frag
 * through data binding. inflate passes the default binding component to inflateInternal and casts
 * the result to this abstract type. Each field is final and is filled once through the
 * constructor, whose parameter order a subclass must follow.
 */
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

public abstract class MapControlsBinding extends ViewDataBinding {
  public final ImageView closeButton;

  public final SeekBar clusterZoomSeekBar;

  public final Button mapDetailsButton3d;

  public final Button mapDetailsButtonTraffic;

  public final Button mapModeButtonSatellite;

  public final Button mapModeButtonStandard;

  public final Button mapModeButtonTerrain;

  public final NestedScrollView scrollView;

  public static final int bindingIndex = 0;

  public MapControlsBinding(Object bindingComponent, View root,
      ImageView closeButton, SeekBar clusterZoomSeekBar, Button mapDetailsButton3d, Button mapDetailsButtonTraffic,
      Button mapModeButtonSatellite, Button mapModeButtonStandard, Button mapModeButtonTerrain,
      NestedScrollView scrollView) {
    // Zero observed local fields; the panel watches no observables.
    super(bindingComponent, root, 0);
    this.closeButton = closeButton;
    this.clusterZoomSeekBar = clusterZoomSeekBar;
    this.mapDetailsButton3d = mapDetailsButton3d;
    this.mapDetailsButtonTraffic = mapDetailsButtonTraffic;
    this.mapModeButtonSatellite = mapModeButtonSatellite;
    this.mapModeButtonStandard = mapModeButtonStandard;
    this.mapModeButtonTerrain = mapModeButtonTerrain;
    this.scrollView = scrollView;
  }

  /**
   * Inflates map_configuration_frag; with attachToRoot false, root only supplies layout params.
   */
  public static MapControlsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The cast succeeds only when the binding created for map_configuration_frag is a
    // MapControlsBinding; otherwise it throws ClassCastException.
    return (MapControlsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.map_configuration_frag, root, attachToRoot, component);
  }
}
