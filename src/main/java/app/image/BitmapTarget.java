/*
 * Glide target that puts a loaded bitmap into one ImageView, shows the broken-image drawable on
 * failure and empties the view when the request is cleared.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syscom.eptt.android.R;

public final class BitmapTarget extends CustomTarget<Bitmap> {

    public final ImageView imageView;

    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap bitmap = resource;
        this.imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        // The error drawable Glide passes in is ignored; the fixed broken-image resource is always
        // shown.
        this.imageView.setImageResource(R.drawable.ic_broken_image);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
        // Glide may reuse the bitmap once the request is cleared, so the view must stop
        // referencing it.
        this.imageView.setImageBitmap(null);
    }

    public BitmapTarget(ImageView imageView) {
        this.imageView = imageView;
    }
}
