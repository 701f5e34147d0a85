/*
 * Declares two Glide memory options, keyed by fixed strings, that decoders read from Options. The
 * decode format defaults to ARGB_8888, and the animation switch defaults to false.
 */
package app.gif;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.Option;

public final class GifOptions {
    public static final Option<DecodeFormat> DECODE_FORMAT_OPTION;
    public static final Option<Boolean> DISABLE_ANIMATION_OPTION;

    static {
        DECODE_FORMAT_OPTION = Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.PREFER_ARGB_8888);
        DISABLE_ANIMATION_OPTION = Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false);
    }
}
