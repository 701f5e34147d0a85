/*
 * A LiveData observer whose behaviour is chosen by variant. Variant 0 refreshes the playback
 * menu's audio-path icon when audio paths change. Any other variant re-reads a LiveData given as
 * source and hands its value to a callback given as target. Because source and target are untyped,
 * callers must pair each variant with matching objects, or the casts fail with ClassCastException
 * on the first change.
 */
package app.fragment.observers;

import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import app.util.CommonUtils;
import app.viewmodel.AudioPaths;

import com.milalia.eptt.android.fragment.PlayBackFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.syscom.eptt.android.R;

import java.util.Objects;

public final class ActionObserver implements Observer {
    public final int variant;

    public final Object source;

    public final Object target;

    public ActionObserver(Object source, Object target, int variant) {
        this.variant = variant;
        this.source = source;
        this.target = target;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.variant) {
            case 0:
                Menu menu = (Menu) this.source;
                PlayBackFragment playBackFragment = (PlayBackFragment) this.target;
                // The emitted AudioPaths is only cast; the icon itself comes from the fragment's
                // audio-path view model, not from obj.
                AudioPaths audioPaths = (AudioPaths) obj;
                CommonUtils.checkNotNullParam(menu, "$menu");
                CommonUtils.checkNotNullParam(playBackFragment, "this$0");
                MenuItem apwItem = menu.findItem(R.id.playback_menu_apw);
                // findItem returns null when the menu has no such item, and then the change is
                // ignored.
                if (apwItem != null) {
                    apwItem.setIcon(playBackFragment.getAudioPathViewModel().getCurrentAudioPathDrawable());
                }
                return;
            default:
                LiveData lifecycleLiveData = (LiveData) this.source;
                Function1 functionBlock = (Function1) this.target;
                Objects.requireNonNull(TabFragment.Companion);
                CommonUtils.checkNotNullParam(lifecycleLiveData, "$this_observeOnLifecycle");
                CommonUtils.checkNotNullParam(functionBlock, "$block");
                // The source's current value is used instead of obj, and a null value skips the
                // callback.
                Object obj2 = lifecycleLiveData.getValue();
                if (obj2 != null) {
                    functionBlock.invoke(obj2);
                    return;
                }
                return;
        }
    }
}
