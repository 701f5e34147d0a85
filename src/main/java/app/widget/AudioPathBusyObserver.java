package app.widget;

import android.content.Context;

import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.milalia.eptt.android.eschatwidget.AudioPathWidgetFragment;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.syscom.eptt.android.R;

/**
 * Shows a toast when the audio path reports that it is busy.
 */
public final class AudioPathBusyObserver implements Observer {
    public final AudioPathWidgetFragment fragment;

    public AudioPathBusyObserver(AudioPathWidgetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object t) {
        Fragment fragment = this.fragment;
        Boolean busy = (Boolean) t;
        int NO_FLAGS = AudioPathWidgetFragment.NO_FLAGS;
        // false leaves the view unchanged.
        if (busy) {
            Context context = fragment.getContext();
            // The toast needs the fragment's context. Without one, the busy state is silently ignored.
            if (context != null) {
                String message = fragment.getString(R.string.audio_path_failure);
                FragmentActivityExtKt.showToast(context, message, Toast.LENGTH_SHORT);
            }
        }
    }
}
