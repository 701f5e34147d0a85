/*
 * Keeps a list of image URIs and shows each one as a row in a RecyclerView, loading the image into
 * the row's first image view. A click on the first view goes to an AppClickListener built with the
 * adapter, the URI and kind 0. A click on the second view goes to ClickHandler kind 0, which
 * passes the holder's position to removeAt. removeAt deletes the URI, notifies the RecyclerView
 * and reports the new count through onCountChanged. Nothing in the adapter adds URIs: the list is
 * public and starts empty.
 */
package app.contacts;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.AbstractImagePairBinding;
import app.image.ImageLoader;
import app.util.CommonUtils;

import com.milalia.eptt.android.adapter.AppClickListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.syscom.eptt.android.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AttachmentAdapter extends RecyclerView.Adapter {
    public Listener listener;
    public final UiTunables tunables;
    public final Context context;
    /**
     * Receives the number of images left after each removal that happens; it is not called when
     * the position is out of range.
     */
    public final Function1<Integer, Unit> onCountChanged;
    public ArrayList<Uri> images;

    public AttachmentAdapter(Function1<? super Integer, Unit> onCountChanged, Context context, UiTunables tunables) {
        // The cast narrows the wildcard type so that invoke can be given the Integer size
        // directly.
        this.onCountChanged = (Function1<Integer, Unit>) onCountChanged;
        this.context = context;
        this.tunables = tunables;
        images = new ArrayList<>();
    }

    public final void removeAt(int position) {
        // The range check turns a stale position into a no-op instead of an exception, for example
        // NO_POSITION (-1) from a holder that is already being removed.
        if (0 <= position && position < this.images.size()) {
            this.images.remove(position);
            // The list is changed before the notification so the RecyclerView sees the new size;
            // removing index 1 from three images leaves two, and onCountChanged receives 2.
            notifyItemRemoved(position);
            onCountChanged.invoke(this.images.size());
        }
    }

    @Override
    public final int getItemCount() {
        return this.images.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        AbstractImagePairBinding binding = (AbstractImagePairBinding) DataBindingUtil.inflate(inflater, R.layout.image_attachment_view, parent, false, null);
        return new AttachmentViewHolder(binding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AttachmentViewHolder holder = (AttachmentViewHolder) viewHolder;
        Object obj = images.get(position);
        final Uri uri = (Uri) obj;
        ImageLoader imageLoader = ImageLoader.INSTANCE;
        ImageView imageView = holder.binding.firstImageView;
        imageLoader.loadImage(uri, imageView, null, context, true);
        AbstractImagePairBinding binding = holder.binding;
        // On small or non-touch screens the second image view, which removes the row when clicked,
        // is hidden.
        if (this.tunables.isSmallScreenOrNoTouch()) {
            ImageView imageView2 = binding.secondImageView;
            CommonUtils.setGone(imageView2);
        }
        binding.firstImageView.setOnClickListener(new AppClickListener(this, uri, 0));
        // ClickHandler gets the holder rather than this position, so it reads the holder's current
        // position at click time.
        binding.secondImageView.setOnClickListener(new ClickHandler(this, holder, 0));
    }

    public interface Listener {
        void onImageSelected(Uri imageUri);
    }

    public final class AttachmentViewHolder extends RecyclerView.ViewHolder {
        public final AbstractImagePairBinding binding;

        public AttachmentViewHolder(AbstractImagePairBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
