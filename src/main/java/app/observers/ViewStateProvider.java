/*
 * Single-method contract for anything that can hand out its current ViewState.
 */
package app.observers;

import com.milalia.eptt.android.viewState.ViewState;

public interface ViewStateProvider {
    ViewState getViewState();
}
