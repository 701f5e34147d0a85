/*
 * Declares converting one image Uri, or a list of them, into strings, called as Kotlin suspend
 * functions through a Continuation.
 */
package app.image;

import android.net.Uri;

import java.util.ArrayList;

public interface ImageUriDecoder {

    public abstract Object convertUri(Uri image, kotlin.coroutines.Continuation<? super String> callback);

    public abstract Object convertUris(ArrayList<Uri> images, kotlin.coroutines.Continuation<? super ArrayList<String>> callback);

}
