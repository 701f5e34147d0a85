package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.syscom.eptt.android.R;

public abstract class AbstractCallSettingsBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatButton startStopButton;

  @NonNull
  public final RadioButton customRadio;

  @NonNull
  public final RadioButton defaultRadio;

  @NonNull
  public final RadioButton historyRadio;

  @NonNull
  public final RadioButton recordingRadio;

  @NonNull
  public final TextInputEditText voiceBurstsInput;

  @NonNull
  public final TextInputEditText floorIdleInput;

  @NonNull
  public final TextInputEditText delayBetweenCallsInput;

  @NonNull
  public final TextInputEditText floorGrantedInput;

  @NonNull
  public final TextInputEditText startDelayInput;

  @NonNull
  public final TextInputEditText emailAfterCallInput;

  @NonNull
  public final TextInputLayout voiceBurstsLayout;

  @NonNull
  public final TextInputLayout floorIdleLayout;

  @NonNull
  public final TextInputLayout delayBetweenCallsLayout;

  @NonNull
  public final TextInputLayout floorGrantedLayout;

  @NonNull
  public final TextInputLayout startDelayLayout;

  @NonNull
  public final TextInputLayout emailAfterCallLayout;

  @NonNull
  public final RadioGroup stripRadioGroup;

  @NonNull
  public final AppCompatSpinner spinner;

  @NonNull
  public final SwitchMaterial switchView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Arguments are positional and many share a type: four RadioButtons, six TextInputEditTexts and
   * six TextInputLayouts. Swapping two of the same type still compiles but wires the wrong view to
   * a field. Keep this order in step with every subclass call.
   */
  public AbstractCallSettingsBinding(@Nullable Object component, @NonNull View root,
      AppCompatButton startStopButton, RadioButton customRadio, RadioButton defaultRadio,
      RadioButton historyRadio, RadioButton recordingRadio, TextInputEditText voiceBurstsInput,
      TextInputEditText floorIdleInput, TextInputEditText delayBetweenCallsInput,
      TextInputEditText floorGrantedInput, TextInputEditText startDelayInput,
      TextInputEditText emailAfterCallInput, TextInputLayout voiceBurstsLayout,
      TextInputLayout floorIdleLayout, TextInputLayout delayBetweenCallsLayout,
      TextInputLayout floorGrantedLayout, TextInputLayout startDelayLayout,
      TextInputLayout emailAfterCallLayout, RadioGroup stripRadioGroup, AppCompatSpinner spinner,
      SwitchMaterial switchView, Toolbar toolbar) {
    // A local field count of 0 means this binding tracks no observable fields, so data changes
    // never schedule a rebind on their own.
    super(component, root, 0);
    this.startStopButton = startStopButton;
    this.customRadio = customRadio;
    this.defaultRadio = defaultRadio;
    this.historyRadio = historyRadio;
    this.recordingRadio = recordingRadio;
    this.voiceBurstsInput = voiceBurstsInput;
    this.floorIdleInput = floorIdleInput;
    this.delayBetweenCallsInput = delayBetweenCallsInput;
    this.floorGrantedInput = floorGrantedInput;
    this.startDelayInput = startDelayInput;
    this.emailAfterCallInput = emailAfterCallInput;
    this.voiceBurstsLayout = voiceBurstsLayout;
    this.floorIdleLayout = floorIdleLayout;
    this.delayBetweenCallsLayout = delayBetweenCallsLayout;
    this.floorGrantedLayout = floorGrantedLayout;
    this.startDelayLayout = startDelayLayout;
    this.emailAfterCallLayout = emailAfterCallLayout;
    this.stripRadioGroup = stripRadioGroup;
    this.spinner = spinner;
    this.switchView = switchView;
    this.toolbar = toolbar;
  }

  /**
   * Inflates act_frag; with attachToRoot false, root only supplies layout params.
   */
  public static AbstractCallSettingsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    return (AbstractCallSettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.act_frag, root, attachToRoot, component);
  }
}
