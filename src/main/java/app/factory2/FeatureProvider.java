/*
 * Builds an AndroidFeatureManager when caseIndex is 0 and a CallNavigator for any other value,
 * passing in three providers in a fixed order. Each get() call fetches every dependency again and
 * returns a new instance.
 */
package app.factory2;

import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.tunables.UiTunables;

import javax.inject.Provider;
import app.navigation.CallNavigator;
import app.navigation.ViewPagerManagerApi;

import app.call3.CalleeCallController;
import app.call3.CoreFacade;

public final class FeatureProvider
        implements Provider {

    /**
     * Dependency 1 is always a CoreFacade. Dependencies 2 and 3 are ESChatEventListener and
     * UiTunables for case 0, or CalleeCallController and ViewPagerManagerApi otherwise.
     */
    public final Provider dependency1;
    public final Provider dependency2;
    public final Provider dependency3;
    // Selects which object get() builds.
    public final int caseIndex;

    /**
     * caseIndex is fixed here; the dependency types are checked only by the casts in get().
     */
    public FeatureProvider(final Provider dependency1, final Provider dependency2, final Provider dependency3, final int caseIndex) {
        this.caseIndex = caseIndex;
        this.dependency1 = dependency1;
        this.dependency2 = dependency2;
        this.dependency3 = dependency3;
    }

    /**
     * Only 0 has a name; every other index, negatives included, takes the default branch and
     * builds a CallNavigator.
     */
    private static final int CASE_AMM = 0;

    @Override
    public Object get() {
        switch (this.caseIndex) {
            case CASE_AMM:
                // A provider that returns the wrong type for its slot throws ClassCastException at
                // this point rather than at construction.
                return new AndroidFeatureManager((CoreFacade) this.dependency1.get(), (ESChatEventListener) this.dependency2.get(), (UiTunables) this.dependency3.get());
            default:
                return new CallNavigator((CoreFacade) this.dependency1.get(), (CalleeCallController) this.dependency2.get(), (ViewPagerManagerApi) this.dependency3.get());
        }
    }
}
