/*
 * Pairs a BaseActivity with an InitView callback; only the activity is checked, and the callback
 * is stored as given. InitView lists what the initialization screen can be told: start, progress,
 * state, error, retry and dismiss.
 */
package app.call3;

import com.milalia.eptt.android.di.base.BaseActivity;
import com.milalia.eptt.android.viewmodel.InitViewModel;

import app.util.CommonUtils;

public final class InitPresenter {
    public final BaseActivity activity;
    public final InitView callback;

    public InitPresenter(BaseActivity activity, InitView callback) {
        CommonUtils.checkNotNullParam(activity, "activity");
        this.activity = activity;
        this.callback = callback;
    }

    public interface InitView {
        void start();

        void showProgress();

        void hideProgress();

        void dismiss();

        void showInitState(InitViewModel.InitState state);

        void showError();

        void showRetry();
    }
}
