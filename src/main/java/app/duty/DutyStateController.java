package app.duty;

import com.milalia.eptt.android.service.ServiceStateManager;
import com.milalia.eptt.jcommon.Debugger;

/**
 * The user's own service-state choices (do-not-disturb, duty mode, location sharing) from the
 * screens and the intent API: stored by the service-state manager and sent on to the core.
 */
public final class DutyStateController {
    /** The service's ServiceStateManager; null for the injector's instance. */
    public final ServiceStateManager serviceState;

    public DutyStateController() {
        this(null);
    }

    public DutyStateController(ServiceStateManager serviceState) {
        this.serviceState = serviceState;
    }

    public final int getDndMode() {
        return serviceState.serviceStates.dnd;
    }

    /** state 1 on, 0 off. */
    public final void setDndState(int state) {
        Debugger.i("SSSP", "setUserDnd " + state);
        serviceState.serviceStates.dnd = state;
        serviceState.saveServiceStates();
        serviceState.service.updateCoreServiceStates(true);
    }

    /** SET_GLOBAL_DND from the intent API: the same user do-not-disturb. */
    public final void setGlobalDnd(int enable) {
        setDndState(enable);
    }

    public final void setDutyState(int state) {
        serviceState.setDutyMode(state);
    }

    /** The user's location sharing choice; the reported state also needs the location provider on. */
    public final void setLocationState(int state) {
        serviceState.userLocation = state;
        serviceState.service.updateCoreServiceStates(true);
    }
}
