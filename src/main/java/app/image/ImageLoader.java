package app.image;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import app.util.CommonUtils;

import app.image.decode.i;

import java.util.Objects;

import app.gif.g_2;

import r3.e_2;

/**
 * Singleton Glide image loader. Both load paths decode base64 with the URL-safe alphabet ('-' and
 * '_'), and Base64.decode throws IllegalArgumentException on malformed input.
 */
public final class ImageLoader {
    public static final ImageLoader INSTANCE = new ImageLoader();

    public static final e_2 placeholderOptions;

    public static final e_2 downsampleOptions;

    public static void loadImageDefault(ImageView imageView, String imageData, Context context) {
        // No Uri and no downsampling, so imageData must be non-null URL-safe base64.
        INSTANCE.loadImage(null, imageView, imageData, context, false);
    }

    public final void loadBase64Image(ImageView imageView, String imageB64, Context cxt) {
        CommonUtils.checkNotNullParam(cxt, "cxt");
        RequestBuilder fitBitmap;
        byte[] imgBytes = Base64.decode(imageB64, Base64.URL_SAFE);
        fitBitmap = (RequestBuilder) Glide.e(cxt)
                .k()
                .C(imgBytes)
                .a(downsampleOptions)
                .e(b3.e_2.a);
        fitBitmap.into(imageView);
    }

    public final void loadImage(Uri imageUri, ImageView imageView, String imageB64, Context cxt, boolean downsamp) {
        CommonUtils.checkNotNullParam(cxt, "cxt");
        RequestBuilder fitBitmap;
        Object source;
        // A non-null Uri wins and imageB64 is ignored. Otherwise imageB64 must hold decodable
        // base64.
        if (imageUri == null) {
            source = Base64.decode(imageB64, Base64.URL_SAFE);
        } else {
            source = imageUri;
        }
        r3.a_2 options = (RequestBuilder) ((RequestBuilder) Glide.e(cxt)
                        .k()
                        .C(source)
                        .a(downsamp ? downsampleOptions : placeholderOptions)
                        .e(b3.e_2.a)).f();
        Objects.requireNonNull(options);
        fitBitmap = (RequestBuilder) options.o(g_2.b, Boolean.TRUE);
        // Loads into BitmapTarget rather than the view, so a failed load shows ic_broken_image.
        fitBitmap.A(new BitmapTarget(imageView), fitBitmap);
    }
    static {
        r3.a_2 placeholder;
        r3.a_2 downsampled;

        placeholder = ((e_2)
                (new e_2()).l()).g();
        CommonUtils.checkNotNullWithMessage(placeholder, "RequestOptions().placeho…drawable.ic_broken_image)");
        placeholderOptions = (e_2)placeholder;
        r3.a_2 baseOptions = (e_2) (new e_2()).l();
        Objects.requireNonNull(baseOptions);
        DownsampleStrategy.b_2 defaultStrategy = DownsampleStrategy.c;
        // Same base call as placeholderOptions, plus decoder option i and the 480, 320 arguments.
        downsampled = ((e_2) baseOptions.s(new i())).k(480,320).g();
        CommonUtils.checkNotNullWithMessage(downsampled, "RequestOptions().placeho…drawable.ic_broken_image)");
        downsampleOptions = (e_2)downsampled;
    }
}
