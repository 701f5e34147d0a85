/*
 * Click listener multiplexed by an int type code, with the target cast per code: 0 invokes a
 * Kotlin function, 1 dismisses a contact info dialog, 2 opens the license URL from an
 * AboutFragment, 3 resets the IMEI input of an ActivationFragment, and any other code pops a
 * LegalNoticesFragment. A target whose class does not match its code throws ClassCastException
 * when clicked.
 */
package app.contacts;

import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.layout.AppUtils;
import app.util.CommonUtils;

import com.milalia.eptt.android.dialog.ContactInfoDialog;
import com.milalia.eptt.android.fragment.AboutFragment;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.fragment.LegalNoticesFragment;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.syscom.eptt.android.R;

public final class SwitchClickListener implements View.OnClickListener {
   public final int type;
   public final Object target;

   @Override
   public void onClick(View it) {
      switch(this.type) {
      // Used by CameraHolder for its tile click.
      case 0: {
         Function0<?> clickListener = (Function0<?>) this.target;
         clickListener.invoke();
         return;
      }
      case 1: {
         ContactInfoDialog dialog = (ContactInfoDialog) this.target;
         dialog.dismiss();
         return;
      }
      case 2: {
         AboutFragment aboutFragment = (AboutFragment) this.target;
         String url = aboutFragment.getString(R.string.licenseUrl);
         aboutFragment.goToUrl(url);
         return;
      }
      // Empties the IMEI field, then refills it from getImei() only when that value is non-null
      // and is not blank. The cursor is placed at the end of whatever text remains.
      case 3: {
         ActivationFragment fragment = (ActivationFragment) this.target;
         // The instructions are shown before the field is reset, and the current text is logged
         // before clear erases it.
         fragment.showProvisionInstructions();
         AppUtils.log("ACF", CommonUtils.formatString("handleStateImei text=", fragment.getBinding().inputField.getText()));
         Editable text = fragment.getBinding().inputField.getText();
         if (text != null) {
            text.clear();
         }
         String imei = fragment.getImei();
         if (imei != null && !StringsKt.isBlank(imei)) {
            fragment.getBinding().inputField.setText(fragment.getImei());
         }
         EditText input = fragment.getBinding().inputField;
         CharSequence current = fragment.getBinding().inputField.getText();
         input.setSelection(current != null ? current.length() : 0);
         return;
      }
      default: {
         LegalNoticesFragment fragment = (LegalNoticesFragment) this.target;
         FragmentActivity activity = fragment.getActivity();
         // If the fragment is not attached to an activity, the click does nothing.
         if (activity != null) {
            FragmentActivityExtKt.popFragmentAndNavBack(activity, false, true);
         }
         return;
      }
      }
   }

   /**
    * The argument order is target, then type, matching the other listeners in this package.
    */
   public SwitchClickListener(Object target, int type) {
      this.type = type;
      this.target = target;
   }

}
