package app.messaging.ui;

import android.net.Uri;

/**
 * Notification of an image selection
 */
public interface ImageUriCallback {
    /**
     * Called with the Uri of the image that was picked.
     */
    void onImageUriPicked(Uri uri);
}
