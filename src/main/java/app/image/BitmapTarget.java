package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.syscom.eptt.android.R;

/**
 * Glide target that writes straight into one ImageView: bitmap on success, ic_broken_image on
 * failure, empty on clear.
 */
public final class BitmapTarget extends s3.c_2<Bitmap> {

    public final ImageView imageView;

    @Override
    public final void i(Object resource) {
        Bitmap bitmap = (Bitmap)resource;
        this.imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void d(Drawable errorDrawable) {
        this.imageView.setImageResource(R.drawable.ic_broken_image);
    }

    @Override
    public final void h(Drawable placeholder) {
        // Drops the bitmap so the view keeps no reference to a cleared resource.
        this.imageView.setImageBitmap(null);
    }

    public BitmapTarget(ImageView imageView) {
        this.imageView = imageView;
    }
}
