/*
 * Base for an image picker screen binding inflated from image_picker. It keeps two image buttons,
 * a progress bar, a RecyclerView and two text views as final fields. inflate builds the concrete
 * subclass through ViewDataBinding with DataBindingUtil's default component.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syscom.eptt.android.R;

public abstract class ImagePickerBaseBinding extends ViewDataBinding {

    public static final int NONE = 0;
    @NonNull
    public final ImageButton btnCancelSelection;
    @NonNull
    public final ImageButton btnSelectionDone;
    @NonNull
    public final ProgressBar progress;
    @NonNull
    public final RecyclerView rvImagePicker;
    @NonNull
    public final TextView tvEmpty;
    @NonNull
    public final TextView txtSelectedImagesCount;

    public ImagePickerBaseBinding(Object _bindingComponent, View _root
        , ImageButton btnCancelSelection
        , ImageButton btnSelectionDone
        , ProgressBar progress
        , RecyclerView rvImagePicker
        , TextView tvEmpty
        , TextView txtSelectedImagesCount
    ) {
        // 0 local fields: nothing in this binding is observed for changes.
        super(_bindingComponent, _root, 0);
        this.btnCancelSelection = btnCancelSelection;
        this.btnSelectionDone = btnSelectionDone;
        this.progress = progress;
        this.rvImagePicker = rvImagePicker;
        this.tvEmpty = tvEmpty;
        this.txtSelectedImagesCount = txtSelectedImagesCount;
    }

    /**
     * Inflates image_picker; with attachToRoot false, root only supplies layout params.
     */
    public static ImagePickerBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Returns what DataBindingUtil.setDefaultComponent stored, or null if none was set.
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        // The cast throws ClassCastException unless the binding made for image_picker extends this
        // type.
        return (ImagePickerBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.image_picker, root, attachToRoot, component);
    }
}
