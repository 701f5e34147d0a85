/*
 * Contract for a controller that shows view states, pops fragments, and reports its current page
 * and state. The nested helpers supply default arguments for showState and popFragment.
 */
package app.orientation;

import com.milalia.eptt.android.fragment.MapFragment;
import com.milalia.eptt.android.viewState.ViewState;

public interface ViewController {
    void attachMap(MapFragment mapFragment);

    void dismiss();

    Integer getPageIndex();

    ViewState getViewState();

    void popFragment(boolean showMessages);

    void showState(ViewState viewState, boolean shouldSave, boolean isProgressVisible);

    final class ViewControllerDefaultImpls {
        public static void showStateDefault(ViewController viewController, ViewState viewState, boolean shouldSave,
                                            boolean isProgressVisible, int mask, Object obj) {
            // Bit 2 of mask replaces shouldSave with false: mask 2 passes false and mask 0 passes
            // the caller's value. isProgressVisible is always sent as false.
            viewController.showState(viewState, (mask & 2) != 0 ? false : shouldSave, false);
        }

        public static void popFragmentDefault(ViewController viewController, boolean showMessages, int mask, Object obj) {
            ((OrientationManager) viewController).popFragment(false);
        }
    }
}
