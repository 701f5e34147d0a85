/*
 * Single View.OnClickListener that serves several unrelated screens. The int type picks the action
 * and fixes what target must be, and onClick casts target to that class, so a mismatched pair
 * fails with ClassCastException on click. Types 0 to 5 cover selectable list rows, two
 * drawer-opening toolbars, collapsing the chat widget, email support navigation and stopping
 * playback; any other value navigates a SettingsFragment up.
 */
package app.contacts;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.audio3.ServiceBinder;
import app.navgraph.ToolbarHolder;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.dpad.activation.DpadActivationFragment;
import com.milalia.eptt.android.eschatwidget.ESChatWidget;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.fragment.PlayBackFragment;
import com.milalia.eptt.android.settings.SettingsFragment;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.jcommon.Debugger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class NavClickListener implements View.OnClickListener {
   public final int type;
   public final Object target;

   @Override
   public void onClick(View view) {
      switch(this.type) {
      case 0: {
         ListItemHolder.SelectableHolder holder = (ListItemHolder.SelectableHolder) this.target;
         Function2<? super View, ? super Integer, Unit> listener = holder.selectListener;
         if (listener != null) {
            ImageView ivSelect = holder.binding.ivSelect;
            // Passes the select icon view and the row's adapter position, which is -1 if the
            // holder is not currently bound; without a listener the click is ignored.
            listener.invoke(ivSelect, holder.getBindingAdapterPosition());
         }
         return;
      }
      case 1: {
         DpadActivationFragment dpadFragment = (DpadActivationFragment) this.target;
         dpadFragment.getToolbarController().openDrawer(true, "");
         return;
      }
      case 2: {
         ToolbarHolder toolbarHolder = (ToolbarHolder) this.target;
         toolbarHolder.toolbarController.openDrawer(true, "custom drawer nav");
         return;
      }
      case 3: {
         ESChatWidget widget = (ESChatWidget) this.target;
         widget.setExpanded(false);
         return;
      }
      case 4: {
         ActivationFragment fragment = (ActivationFragment) this.target;
         ServiceBinder coreManager;
         Unit unit;
         FragmentActivity activity;
         // Email support opens only when the service connection is bound, both coreManager
         // references are non-null and the fragment is attached to an activity; if any check
         // fails, unit stays null and a warning is logged instead.
         if (ESChatServiceConnection.bound && (coreManager = ESChatServiceConnection.coreManager) != null
                 && coreManager.service.coreManager != null && (activity = fragment.getActivity()) != null) {
            FragmentActivityExtKt.showEmailSupportFragment(activity);
            unit = Unit.INSTANCE;
         } else {
            unit = null;
         }

         if (unit == null) {
            Debugger.w("ACF", "service not bound, cannot nav to email support");
         }
         return;
      }
      case 5: {
         PlayBackFragment playbackFragment = (PlayBackFragment) this.target;
         playbackFragment.stopPlayback(true);
         return;
      }
      default: {
         // Every type outside 0 to 5, negatives included, lands here.
         SettingsFragment settingsFragment = (SettingsFragment) this.target;
         settingsFragment.navigateUp();
         return;
      }
      }
   }

   public NavClickListener(Object target, int type) {
      this.type = type;
      this.target = target;
   }
}
