/*
 * Holds typed references to the views of one inflated layout: four radio buttons in a radio group,
 * six text inputs with six input layouts, a button, a spinner, a switch and a toolbar. A concrete
 * subclass looks the views up and hands them to the constructor, which stores each one in a public
 * final field. From then on, callers read these fields instead of searching the view tree by id.
 * The static inflate goes through the data binding library, which picks the concrete binding for
 * the layout and returns it as this type.
 */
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
  public final TextInputEditText input1VoiceBurstsPerCall;

  @NonNull
  public final TextInputEditText input2FloorIdleDuration;

  @NonNull
  public final TextInputEditText input3DelayBetweenCalls;

  @NonNull
  public final TextInputEditText input4FloorGrantedDuration;

  @NonNull
  public final TextInputEditText input5StartDelay;

  @NonNull
  public final TextInputEditText input6EmailAfterCallNum;

  @NonNull
  public final TextInputLayout layout1VoiceBurstsPerCall;

  @NonNull
  public final TextInputLayout layout2FloorIdleDuration;

  @NonNull
  public final TextInputLayout layout3DelayBetweenCalls;

  @NonNull
  public final TextInputLayout layout4FloorGrantedDuration;

  @NonNull
  public final TextInputLayout layout5StartDelay;

  @NonNull
  public final TextInputLayout layout6EmailAfterCallNum;

  @NonNull
  public final RadioGroup stripRadioGroup;

  @NonNull
  public final AppCompatSpinner spinner;

  @NonNull
  public final SwitchMaterial switchView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The 21 view arguments bind by position only, and many share a type: four are RadioButton, six
   * are TextInputEditText and six are TextInputLayout. Swapping two arguments of the same type
   * still compiles but wires a field to the wrong view. Each argument is stored as given, with no
   * check.
   */
  public AbstractCallSettingsBinding(@Nullable Object component, @NonNull View root,
      AppCompatButton startStopButton, RadioButton customRadio, RadioButton defaultRadio,
      RadioButton historyRadio, RadioButton recordingRadio, TextInputEditText input1VoiceBurstsPerCall,
      TextInputEditText input2FloorIdleDuration, TextInputEditText input3DelayBetweenCalls,
      TextInputEditText input4FloorGrantedDuration, TextInputEditText input5StartDelay,
      TextInputEditText input6EmailAfterCallNum, TextInputLayout layout1VoiceBurstsPerCall,
      TextInputLayout layout2FloorIdleDuration, TextInputLayout layout3DelayBetweenCalls,
      TextInputLayout layout4FloorGrantedDuration, TextInputLayout layout5StartDelay,
      TextInputLayout layout6EmailAfterCallNum, RadioGroup stripRadioGroup, AppCompatSpinner spinner,
      SwitchMaterial switchView, Toolbar toolbar) {
    // The 0 tells the base class that this binding tracks no observable fields, so no field
    // listeners are registered.
    super(component, root, 0);
    this.startStopButton = startStopButton;
    this.customRadio = customRadio;
    this.defaultRadio = defaultRadio;
    this.historyRadio = historyRadio;
    this.recordingRadio = recordingRadio;
    this.input1VoiceBurstsPerCall = input1VoiceBurstsPerCall;
    this.input2FloorIdleDuration = input2FloorIdleDuration;
    this.input3DelayBetweenCalls = input3DelayBetweenCalls;
    this.input4FloorGrantedDuration = input4FloorGrantedDuration;
    this.input5StartDelay = input5StartDelay;
    this.input6EmailAfterCallNum = input6EmailAfterCallNum;
    this.layout1VoiceBurstsPerCall = layout1VoiceBurstsPerCall;
    this.layout2FloorIdleDuration = layout2FloorIdleDuration;
    this.layout3DelayBetweenCalls = layout3DelayBetweenCalls;
    this.layout4FloorGrantedDuration = layout4FloorGrantedDuration;
    this.layout5StartDelay = layout5StartDelay;
    this.layout6EmailAfterCallNum = layout6EmailAfterCallNum;
    this.stripRadioGroup = stripRadioGroup;
    this.spinner = spinner;
    this.switchView = switchView;
    this.toolbar = toolbar;
  }

  /**
   * Inflates act_frag; with attachToRoot false, root only supplies layout params.
   */
  public static AbstractCallSettingsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // getDefaultComponent returns the component set globally through
    // DataBindingUtil.setDefaultComponent, or null if none was set. It is passed on for use while
    // the layout is bound.
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // inflateInternal inflates the layout and lets the library's mapper build the binding that
    // matches it. The cast holds only if that binding is a subclass of this type; otherwise a
    // ClassCastException is thrown here.
    return (AbstractCallSettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.act_frag, root, attachToRoot, component);
  }
}
