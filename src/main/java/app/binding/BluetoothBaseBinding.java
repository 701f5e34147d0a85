package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Base for the PTT button settings layout (ptt_button_setting_fragment): the headset type radio
 * buttons and the BLE scan list with its progress indicator.
 */
public abstract class BluetoothBaseBinding extends ViewDataBinding {
  public final Toolbar btToolbar;

  public final AppCompatRadioButton rbHeadsetBtLe;

  public final AppCompatRadioButton rbHeadsetBtSpp;

  public final AppCompatRadioButton rbHeadsetNone;

  public final AppCompatRadioButton rbHeadsetToggle;

  public final AppCompatRadioButton rbHeadsetTwoPulse;

  public final RecyclerView rvBleScanList;

  public final LinearProgressIndicator scanInProgressIndicator;

  public final ScrollView rootLayout;

  public final TextView tvBleScanTitle;

  /** The BLE scan section (title and list), hidden when Bluetooth is not available. */
  public final LinearLayout bluetoothLayout;

  /** The bonded-device filter section, hidden with the BLE scan section. */
  public final LinearLayout bondedFilterLayout;

  public BluetoothBaseBinding(Object _bindingComponent, View _root, Toolbar btToolbar,
      AppCompatRadioButton rbHeadsetBtLe, AppCompatRadioButton rbHeadsetBtSpp,
      AppCompatRadioButton rbHeadsetNone, AppCompatRadioButton rbHeadsetToggle,
      AppCompatRadioButton rbHeadsetTwoPulse, RecyclerView rvBleScanList,
      LinearProgressIndicator scanInProgressIndicator, ScrollView rootLayout,
      TextView tvBleScanTitle, LinearLayout bluetoothLayout, LinearLayout bondedFilterLayout) {
    super(_bindingComponent, _root, 0);
    this.btToolbar = btToolbar;
    this.rbHeadsetBtLe = rbHeadsetBtLe;
    this.rbHeadsetBtSpp = rbHeadsetBtSpp;
    this.rbHeadsetNone = rbHeadsetNone;
    this.rbHeadsetToggle = rbHeadsetToggle;
    this.rbHeadsetTwoPulse = rbHeadsetTwoPulse;
    this.rvBleScanList = rvBleScanList;
    this.scanInProgressIndicator = scanInProgressIndicator;
    this.rootLayout = rootLayout;
    this.tvBleScanTitle = tvBleScanTitle;
    this.bluetoothLayout = bluetoothLayout;
    this.bondedFilterLayout = bondedFilterLayout;
  }
}
