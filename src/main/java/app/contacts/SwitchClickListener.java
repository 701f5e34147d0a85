package app.contacts;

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

/**
 * One click listener for several screens. type selects the action and fixes the class that target
 * must be; a mismatch throws ClassCastException.
 */
public final class SwitchClickListener implements View.OnClickListener {
   public final int type;
   public final Object target;

   @Override
   public void onClick(View it) {
      switch(this.type) {
      case 0: {
         mc.a_2 clickListener = (mc.a_2) this.target;
         clickListener.invoke();
         return;
      }
      case 1: {
         ContactInfoDialog dialog = (ContactInfoDialog) this.target;
         dialog.F2(false, false);
         return;
      }
      case 2: {
         AboutFragment aboutFragment = (AboutFragment) this.target;
         String url = aboutFragment.getString(R.string.licenseUrl);
         aboutFragment.goToUrl(url);
         return;
      }
      // Empties the IMEI field, then refills it from getImei() only when that value is non-null
      // and passes the j1 check. The cursor is placed at the end of whatever text remains.
      case 3: {
         ActivationFragment fragment = (ActivationFragment) this.target;
         fragment.prepareImeiInput();
         // Logs the field text from before it is cleared.
         AppUtils.log("ACF", CommonUtils.formatString("handleStateImei text=", fragment.getBinding().imeiInput.getText()));
         Editable text = fragment.getBinding().imeiInput.getText();
         if (text != null) {
            text.clear();
         }
         String imei = fragment.getImei();
         if (imei != null && !tc.f_2.j1(imei)) {
            fragment.getBinding().imeiInput.setText(fragment.getImei());
         }
         EditText input = fragment.getBinding().imeiInput;
         CharSequence current = fragment.getBinding().imeiInput.getText();
         input.setSelection(current != null ? current.length() : 0);
         return;
      }
      // Any type other than 0 to 3 is treated as the legal notices screen. Nothing happens when
      // the fragment has no activity.
      default: {
         LegalNoticesFragment fragment = (LegalNoticesFragment) this.target;
         FragmentActivity activity = fragment.getActivity();
         if (activity != null) {
            FragmentActivityExtKt.navigateBack(activity, false, 3);
         }
         return;
      }
      }
   }

   public SwitchClickListener(Object target, int type) {
      this.type = type;
      this.target = target;
   }

}
