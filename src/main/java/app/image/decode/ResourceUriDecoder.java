package app.image.decode;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.ResourceBitmapDecoder;
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder;

/**
 * Decodes the content of an android.resource URI into a bitmap.
 */
public final class ResourceUriDecoder implements ResourceDecoder<Uri, Bitmap> {
    public final ResourceDrawableDecoder drawableLoader;
    public final BitmapPool bitmapPool;

    public ResourceUriDecoder(ResourceDrawableDecoder drawableLoader, BitmapPool bitmapPool) {
        this.drawableLoader = drawableLoader;
        this.bitmapPool = bitmapPool;
    }

    /**
     * Only the scheme is checked, so any android.resource URI is accepted whatever package or
     * resource it names.
     */
    @Override
    public final boolean handles(Uri uri, Options options) throws IOException {
        return "android.resource".equals(uri.getScheme());
    }

    /**
     * Goes through a drawable first, then the library's converter draws it into a bitmap from the
     * pool at the requested size; returns null when the drawable loader yields nothing.
     */
    @Override
    public final Resource<Bitmap> decode(Uri uri, int width, int height,
                                         Options options) throws IOException {
        return new ResourceBitmapDecoder(drawableLoader, bitmapPool).decode(uri, width, height, options);
    }
}
