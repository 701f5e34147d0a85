/*
 * Base ViewHolder for a list that mixes fixed action tiles with selectable items. CameraHolder and
 * PhotoInsertHolder each show a fixed icon and run the supplied function on click, while
 * SelectableHolder reports clicks through selectListener. All click wiring goes through the
 * multiplexed listeners in this package, each at type 0.
 */
package app.contacts;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.AbstractIconBinding;
import app.binding.ImageSelectBaseBinding;

import com.syscom.eptt.android.R;

public abstract class ListItemHolder extends RecyclerView.ViewHolder {

   public ListItemHolder(View view) {
      super(view);
   }

   public static final class CameraHolder extends ListItemHolder {

      public CameraHolder(AbstractIconBinding binding, Function0<Unit> clickListener) {
         super(binding.getRoot());
         binding.getRoot().setOnClickListener(new SwitchClickListener(clickListener, 0));
         binding.iconView.setImageResource(R.drawable.ic_camera);
      }
   }

   public static final class PhotoInsertHolder extends ListItemHolder {

      public PhotoInsertHolder(AbstractIconBinding binding, Function0<Unit> clickListener) {
         super(binding.getRoot());
         // Type 0 of AboutLinkListener invokes the function, the same as type 0 of
         // SwitchClickListener used by CameraHolder.
         binding.getRoot().setOnClickListener(new AboutLinkListener(clickListener, 0));
         binding.iconView.setImageResource(R.drawable.ic_insert_photo);
      }
   }

   public static final class SelectableHolder extends ListItemHolder {

      /**
       * Assigned from outside after construction; while null, clicks on the row are ignored.
       */
      public Function2<? super View, ? super Integer, Unit> selectListener;
      public final ImageSelectBaseBinding binding;

      public SelectableHolder(ImageSelectBaseBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
         binding.getRoot().setOnClickListener(new NavClickListener(this, 0));
      }
   }

}
