/*
 * Glide decoder that turns a file descriptor into a bitmap by delegating to a Downsampler. Before
 * that, a size gate applies, but only on devices from two particular manufacturers.
 */
package app.image.decode;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.Objects;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

public final class ParcelFileBitmapDecoder implements ResourceDecoder<ParcelFileDescriptor, Bitmap> {
    public final Downsampler decoder;

    public ParcelFileBitmapDecoder(Downsampler decoder) {
        this.decoder = decoder;
    }

    @Override
    public final boolean handles(ParcelFileDescriptor parcelFileDescriptor, Options encodeOptions) throws IOException {
        boolean result = false;
        // Files larger than 512 MiB are not handled on Huawei and Honor devices
        boolean tooLarge = !"HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && !"HONOR".equalsIgnoreCase(Build.MANUFACTURER) ? false : parcelFileDescriptor.getStatSize() > 536870912;
        if (!tooLarge) {
            // A null Downsampler makes handles throw instead of returning true.
            Objects.requireNonNull(this.decoder);
            result = true;
        }
        return result;
    }

    @Override
    public final Resource<Bitmap> decode(ParcelFileDescriptor parcelFileDescriptor, int width, int height,
                                         Options encodeOptions) throws IOException {
        Downsampler decoder = this.decoder;
        // All decoding and sampling to width and height is the Downsampler's work.
        return decoder.decode(parcelFileDescriptor, width, height, encodeOptions);
    }
}
