/*
 * Click listener with two behaviours chosen by type: 0 invokes the target as a Kotlin no-argument
 * function, and any other value treats the target as an AboutFragment and opens its privacy URL
 * string.
 */
package app.contacts;

import kotlin.jvm.functions.Function0;
import android.view.View;

import com.milalia.eptt.android.fragment.AboutFragment;
import com.syscom.eptt.android.R;

public final class AboutLinkListener implements View.OnClickListener {
   public final int type;
   public final Object target;

   @Override
   public void onClick(View v) {
      switch(this.type) {
         case 0:
            Function0<?> clickListener = (Function0<?>) this.target;
            clickListener.invoke();
            return;
         default:
            AboutFragment aboutFragment = (AboutFragment) this.target;
            String url = aboutFragment.getString(R.string.privacyUrl);
            aboutFragment.goToUrl(url);
            return;
      }
   }

   /**
    * Target comes first and type second, the same order as the other listeners in this package.
    */
   public AboutLinkListener(Object t, int type) {
      this.type = type;
      this.target = t;
   }

}
