package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syscom.eptt.android.R;

/**
 * Binds an image message row. Slot 0 is the ConstraintLayout root, and slots 1 to 4 come from
 * viewIndexMap.
 */
public final class ImageMessageBinding
extends ImageMessageBaseBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.mainView, 1);
        viewIndexMap.put(R.id.txtSenderNameImv, 2);
        viewIndexMap.put(R.id.txtTimeStampImv, 3);
        viewIndexMap.put(R.id.imageBeingReceivedImv, 4);
    }

    public ImageMessageBinding(androidx.databinding.c_2 bindingComponent, View view) {
        // 5 covers slots 0 to 4.
        Object[] bindings = ImageMessageBinding.j(bindingComponent, view, 5, null, viewIndexMap);
        ImageView imageView = (ImageView)bindings[4];
        ConstraintLayout constraintLayout = (ConstraintLayout)bindings[1];
        TextView textView = (TextView)bindings[2];
        TextView textView2 = (TextView)bindings[3];
        // The image in slot 4 goes first, then sender name (2) and timestamp (3), in the base's
        // order.
        super(bindingComponent, view, imageView, textView, textView2);
        ((ConstraintLayout)bindings[0]).setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.g();
    }

    @Override
    public final void a() {
        synchronized (this) {
            this.dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean e() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void g() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        this.k();
    }
}
