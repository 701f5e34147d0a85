/*
 * Holds the four view references of the contact-info layout. A subclass constructor such as
 * ContactInfoBinding's sets them once from the mapped views.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ContactInfoBaseBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  public final ConstraintLayout diagContactInfoChild;
  public final ConstraintLayout diagContactInfoRoot;
  public final TextView info;
  public final Button okay;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  public ContactInfoBaseBinding(
      Object _bindingComponent,
      View _root,
      ConstraintLayout diagContactInfoChild,
      ConstraintLayout diagContactInfoRoot,
      TextView info,
      Button okay) {
    // The 0 declares no observable local fields, as LOCAL_FIELD_COUNT records, so no field change
    // can schedule a rebind here.
    super(_bindingComponent, _root, 0);
    this.diagContactInfoChild = diagContactInfoChild;
    this.diagContactInfoRoot = diagContactInfoRoot;
    this.info = info;
    this.okay = okay;
  }
}
