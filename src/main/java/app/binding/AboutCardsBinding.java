/*
 * Binds a card layout that includes two child layouts, a header at slot 2 and a body at slot 3,
 * and keeps this binding and both included bindings in step. The constructor maps four slots,
 * hands the card root and the two included bindings to the base class, registers the included ones
 * as contained, then marks everything dirty. invalidateAll, hasPendingBindings, setLifecycleOwner
 * and executeBindings each handle this binding's own dirtyFlags or base state first and then
 * forward to footerSection and body, so the children follow the parent.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.syscom.eptt.android.R;

public final class AboutCardsBinding extends CardBindingBase {
  public static final ViewDataBinding.IncludedLayouts sIncludedLayouts;
  static {
    // Four slots: 0 is the CardView root, 1 the LinearLayout that hosts the includes, and 2 and 3
    // hold the two included bindings.
    sIncludedLayouts = new ViewDataBinding.IncludedLayouts(4);
    // For the view at slot 1, names the two included layouts and the slots, 2 and 3, where
    // mapBindings places their binding objects.
    sIncludedLayouts.setIncludes(
        1, new String[] {"about_frag_card_view_config_header", "about_frag_card_view_config_body"},
        new int[] {2, 3},
        new int[] {R.layout.about_frag_card_view_config_header,
            R.layout.about_frag_card_view_config_body});
  }

  /**
   * Starts at -1, every bit set, so the binding is nonzero and pending from construction.
   */
  public long dirtyFlags = -1L;
  public AboutCardsBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludedLayouts, null));
  }

  private AboutCardsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, (CardHeaderBinding) bindings[3], 
        (CardView) bindings[0], 
        (AboutHeaderBaseBinding) bindings[2]);
    // register this binding as the container of the included layouts
    if (body != null) {
      // Makes the included binding report to this one as its container.
      setContainedBinding(body);
    }
    card.setTag(null);
    if (footerSection != null) {
      setContainedBinding(footerSection);
    }
    ((LinearLayout) bindings[1]).setTag(null);
    // Lets the binding be looked up again from its root view.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x4L;
    }
    footerSection.invalidateAll();
    body.invalidateAll();
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    // Pending if this binding or either included binding has pending work; the checks stop at the
    // first true.
    if (footerSection.hasPendingBindings()) {
        return true;
    }
    if (body.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    footerSection.setLifecycleOwner(lifecycleOwner);
    body.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
    // Clears this binding's flags first, then runs the included bindings, since this layout writes
    // nothing of its own.
    executeBindingsOn(footerSection);
    executeBindingsOn(body);
  }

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
