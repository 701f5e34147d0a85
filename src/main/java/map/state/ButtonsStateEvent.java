/*
 * Carries the states of the map screen buttons as one value compared by content. The three state
 * fields must be non-null at construction, while the configure and refresh flags are always true
 * from the only constructor. equals and hashCode cover the same five fields, so two events with
 * matching states are interchangeable.
 */
package map.state;

import com.milalia.eptt.android.googlemap.domain.LocationUseCase;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;

import app.util.CommonUtils;

/**
 * These properties set the usability of map screen buttons
 */
public final class ButtonsStateEvent {

    /**
     * must have
     */
    public final MapViewModel.Listener.GeoButtonStateEnum geoButtonState;
    public final boolean configureButton;
    /**
     * Not final, unlike the other fields; it must stay non-null because hashCode calls hashCode on
     * it.
     */
    public MapViewModel.Listener.ShowAllButtonStateEnum showAllButtonState;
    public final boolean refreshButton;
    /**
     * must have
     */
    public final LocationUseCase.Listener.TrackMeButtonStateEnum triMeButton;

    public ButtonsStateEvent(MapViewModel.Listener.GeoButtonStateEnum geoButtonState,
                             MapViewModel.Listener.ShowAllButtonStateEnum showAllButtonState,
                             LocationUseCase.Listener.TrackMeButtonStateEnum trackMeButton) {
        super();
        // Rejects null before assignment, so hashCode can dereference all three states without
        // checks.
        CommonUtils.checkNotNullParam(geoButtonState, "geoSelectButton");
        CommonUtils.checkNotNullParam(showAllButtonState, "showAllButton");
        CommonUtils.checkNotNullParam(trackMeButton, "triMeButton");
        this.geoButtonState = geoButtonState;
        this.configureButton = true;
        this.showAllButtonState = showAllButtonState;
        this.refreshButton = true;
        this.triMeButton = trackMeButton;
    }

    @Override
    public String toString() {
        return "ButtonsStateEvent(geoSelectButton=" + geoButtonState + ", configureButton=" + configureButton + ", showAllButton=" + showAllButtonState + ", refreshButton=" + refreshButton + ", triMeButton=" + triMeButton + ')';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ButtonsStateEvent)) {
            return false;
        }
        ButtonsStateEvent other = (ButtonsStateEvent) o;
        // The state fields are compared with ==, so two events are equal only when each state is
        // the same object in both.
        return geoButtonState == other.geoButtonState
                && configureButton == other.configureButton
                && showAllButtonState == other.showAllButtonState
                && refreshButton == other.refreshButton
                && triMeButton == other.triMeButton;
    }

    @Override
    public int hashCode() {
        int result = geoButtonState.hashCode();
        // Each boolean adds 1 or 0 before the next multiply by 31, so flipping either flag changes
        // the hash.
        result = result * 31 + (configureButton ? 1 : 0);
        result = result * 31 + showAllButtonState.hashCode();
        result = result * 31 + (refreshButton ? 1 : 0);
        result = result * 31 + triMeButton.hashCode();
        return result;
    }
}
