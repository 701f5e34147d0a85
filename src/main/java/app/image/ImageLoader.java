/*
 * Loads an image into an ImageView through Glide, either from a Uri or from URL-safe Base64 text
 * decoded to bytes. The two shared option sets are built once in the static block. Both start from
 * the broken-image placeholder and error drawable, and the downsampling set also scales to fit
 * inside 480 by 320. loadImage is the main path: it picks the source, applies one option set,
 * centres the fit, turns off GIF animation and delivers the result to a BitmapTarget.
 * loadBase64Image always downsamples and lets Glide fill the view directly.
 */
package app.image;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.syscom.eptt.android.R;

import app.util.CommonUtils;

import java.util.Objects;

public final class ImageLoader {
    public static final ImageLoader INSTANCE = new ImageLoader();

    public static final RequestOptions placeholderOptions;

    public static final RequestOptions downsampleOptions;

    public static void loadImageDefault(ImageView imageView, String imageData, Context context) {
        // Always uses Base64 data with the placeholder options and no downsampling.
        INSTANCE.loadImage(null, imageView, imageData, context, false);
    }

    public final void loadBase64Image(ImageView imageView, String imageB64, Context cxt) {
        CommonUtils.checkNotNullParam(cxt, "cxt");
        RequestBuilder fitBitmap;
        // Decoding uses the URL-safe alphabet, so text in the standard alphabet with + or / is
        // rejected.
        byte[] imgBytes = Base64.decode(imageB64, Base64.URL_SAFE);
        fitBitmap = Glide.with(cxt)
                .asBitmap()
                .load(imgBytes)
                .apply(downsampleOptions)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // This goes into the ImageView directly, not through BitmapTarget, so failure and clearing
        // follow Glide's defaults.
        fitBitmap.into(imageView);
    }

    public final void loadImage(Uri imageUri, ImageView imageView, String imageB64, Context cxt, boolean downsamp) {
        CommonUtils.checkNotNullParam(cxt, "cxt");
        RequestBuilder fitBitmap;
        Object source;
        // A non-null Uri wins and imageB64 is then never read.
        if (imageUri == null) {
            source = Base64.decode(imageB64, Base64.URL_SAFE);
        } else {
            source = imageUri;
        }
        RequestBuilder options = Glide.with(cxt)
                        .asBitmap()
                        .load(source)
                        .apply(downsamp ? downsampleOptions : placeholderOptions)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter();
        Objects.requireNonNull(options);
        // Animated GIFs load as their first frame.
        fitBitmap = (RequestBuilder) options.set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE);
        fitBitmap.into(new BitmapTarget(imageView));
    }
    static {
        RequestOptions placeholder;
        RequestOptions downsampled;

        // A single drawable serves as both the placeholder and the error image.
        placeholder = new RequestOptions().placeholder(R.drawable.ic_broken_image).error(R.drawable.ic_broken_image);
        CommonUtils.checkNotNullWithMessage(placeholder, "RequestOptions().placeho…drawable.ic_broken_image)");
        placeholderOptions = placeholder;
        RequestOptions baseOptions = new RequestOptions().placeholder(R.drawable.ic_broken_image);
        Objects.requireNonNull(baseOptions);
        // Same base call as placeholderOptions, plus centre-inside scaling and the 480, 320 size.
        downsampled = baseOptions.centerInside().override(480, 320).error(R.drawable.ic_broken_image);
        CommonUtils.checkNotNullWithMessage(downsampled, "RequestOptions().placeho…drawable.ic_broken_image)");
        downsampleOptions = downsampled;
    }
}
