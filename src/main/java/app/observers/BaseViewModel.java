package app.observers;

import androidx.lifecycle.ViewModel;

/** Base view model to provide option of clearing resources */
public abstract class BaseViewModel extends ViewModel {

    @Override
    public void onCleared() {
        clearResources();
    }

    /**
     * Does nothing by default. Subclasses override it to release resources when the view model is
     * cleared.
     */
    public void clearResources() {

    }
}
