/*
 * A shared click listener whose onClick only copies MessageComposeFragment.DEFAULT_INT into a
 * local, so clicks have no visible effect.
 */
package app.fragment.observers;

import android.view.View;

import com.milalia.eptt.android.fragment.MessageComposeFragment;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = MessageComposeFragment.DEFAULT_INT;
    }
}
