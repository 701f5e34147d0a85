/*
 * Decodes a GIF from an InputStream by reading the whole stream into memory and handing it, as a
 * ByteBuffer, to a delegate ResourceDecoder. handles checks the animation option and sniffs the
 * header with the ImageHeaderParser list. decode does the buffering and the delegation.
 */
package app.gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class StreamGifDecoder implements ResourceDecoder {
    public final List<ImageHeaderParser> parsers;
    public final ResourceDecoder<ByteBuffer, GifDrawable> gifDecoder;
    public final ArrayPool arrayPool;

    /**
     * Claims the source only when animation is not disabled and the parsers report a GIF header.
     * The disable option defaults to false, so it is unset unless a caller changes it.
     */
    @Override
    public final boolean handles(Object source, Options options) throws IOException {
        Boolean disableAnimation = options.get(GifOptions.DISABLE_ANIMATION_OPTION);
        if (!disableAnimation.booleanValue()
                && com.bumptech.glide.load.ImageHeaderParserUtils.getType(this.parsers, (InputStream) source, this.arrayPool) == ImageHeaderParser.ImageType.GIF) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when reading fails, which tells Glide this decoder produced nothing. Otherwise
     * the delegate decodes the full byte array at the requested size.
     */
    @Override
    public final Resource decode(Object source, int width, int height, Options options) throws IOException {
        byte[] data = null;

        try {
            InputStream stream = (InputStream) source;
            int BUFFER_SIZE = 16384;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];

            while (true) {
                int count;
                // Copies in chunks of up to 16384 bytes until read returns -1. A 40000-byte stream
                // might arrive as 16384, 16384 and 7232 bytes.
                if ((count = stream.read(buffer)) == -1) {
                    baos.flush();
                    data = baos.toByteArray();
                    break;
                }

                baos.write(buffer, 0, count);
            }
        } catch (IOException e) {
            if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", (Throwable) e);
            }
        }

        Resource result;
        if (data == null) {
            result = null;
        } else {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            result = this.gifDecoder.decode(byteBuffer, width, height, options);
        }

        return result;
    }

    public StreamGifDecoder(List<ImageHeaderParser> parsers, ResourceDecoder<ByteBuffer, GifDrawable> gifDecoder, ArrayPool arrayPool) {
        super();
        this.parsers = parsers;
        this.gifDecoder = gifDecoder;
        this.arrayPool = arrayPool;
    }
}
