/*
 * Holds final references to one ConstraintLayout and six TextViews of an inflated layout, so
 * callers reach them without looking views up by id. A subclass maps the views and passes them to
 * the constructor, which hands the root and binding component to ViewDataBinding first and then
 * stores each reference once.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Base for the config card body of the About screen (about_frag_card_view_config_body): the user,
 * customer, department and server values.
 */
public abstract class CardHeaderBinding extends ViewDataBinding {
  public final TextView aboutCustomerVal;

  public final TextView aboutDepartmentLabel;

  public final TextView aboutDepartmentVal;

  public final TextView aboutFullNameVal;

  public final TextView aboutUsernameVal;

  public final ConstraintLayout rootLayout;

  public final TextView serverVal;

  public CardHeaderBinding(Object _bindingComponent, View _root, TextView aboutCustomerVal,
      TextView aboutDepartmentLabel, TextView aboutDepartmentVal, TextView aboutFullNameVal,
      TextView aboutUsernameVal, ConstraintLayout rootLayout, TextView serverVal) {
    // The 0 tells ViewDataBinding there are no observable local fields, so no data change here
    // schedules a rebind.
    super(_bindingComponent, _root, 0);
    this.aboutCustomerVal = aboutCustomerVal;
    this.aboutDepartmentLabel = aboutDepartmentLabel;
    this.aboutDepartmentVal = aboutDepartmentVal;
    this.aboutFullNameVal = aboutFullNameVal;
    this.aboutUsernameVal = aboutUsernameVal;
    this.rootLayout = rootLayout;
    this.serverVal = serverVal;
  }
}
