/*
 * Refreshes the audio path icon on a TabFragment each time an AudioPaths value is emitted.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import app.util.CommonUtils;
import app.viewmodel.AudioPathViewModel;
import app.viewmodel.AudioPaths;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.jcommon.Debugger;

public final class TabAudioPathObserver implements Observer {
    public final AudioPathViewModel $this_run;
    public final TabFragment this$0;

    public TabAudioPathObserver(AudioPathViewModel audioPathViewModel, TabFragment fragment) {
        this.$this_run = audioPathViewModel;
        this.this$0 = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        AudioPathViewModel this_run = this.$this_run;
        TabFragment this$0 = this.this$0;
        AudioPaths audioPaths = (AudioPaths) obj;
        TabFragment.Companion companion = TabFragment.Companion;
        CommonUtils.checkNotNullParam(this_run, "$this_run");
        CommonUtils.checkNotNullParam(this$0, "this$0");
        Debugger.v("TABFRG", CommonUtils.formatString("initHeader audioPaths setAudioPathIconResId this=", this_run));
        // The emitted AudioPaths is not read. The drawable comes from the fragment's
        // getAudioPathViewModel, not from the captured $this_run, which appears only in the log
        // line above.
        this$0.setAudioPathIconResId(this$0.getAudioPathViewModel().getCurrentAudioPathDrawable());
    }
}
