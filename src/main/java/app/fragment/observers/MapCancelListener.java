/*
 * When a dialog is cancelled, calls back into the map fragment to show the Google Play services
 * error for the stored index.
 */
package app.fragment.observers;

import android.content.DialogInterface;

import com.milalia.eptt.android.fragment.MapFragment;

import app.util.CommonUtils;

public final class MapCancelListener implements DialogInterface.OnCancelListener {
    public final MapFragment mapFragment;
    public final int index;

    @Override
    public final void onCancel(final DialogInterface d) {
        CommonUtils.checkNotNullParam(this.mapFragment, "this$0");
        // index is fixed in the constructor and passed through unchanged.
        this.mapFragment.showGooglePlayServicesError(this.index);
    }

    public MapCancelListener(final MapFragment mapFragment, final int index) {
        this.mapFragment = mapFragment;
        this.index = index;
    }
}
