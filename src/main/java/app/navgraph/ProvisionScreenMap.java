/*
 * Defines D-pad focus moves for the provisioning screen as view-ID maps. The up and down maps
 * chain the hamburger icon, activation code field, provision button and free-trial text. The left
 * and right maps are empty.
 */
package app.navgraph;

import com.syscom.eptt.android.R;

import java.util.LinkedHashMap;
import java.util.Map;

import focus.ViewIdMapBase;
import kotlin.Pair;
import kotlin.collections.MapsKt;

// Provisioning screen
public final class ProvisionScreenMap extends ViewIdMapBase {

    /**
     * Returned as the up map: provision button to code field to hamburger, and free-trial text to
     * provision button.
     */
    public final LinkedHashMap leftFocusMap = MapsKt.linkedMapOf(new Pair[]{new Pair<>(R.id.provisionButton, R.id.activationCodeEditText), new Pair<>(R.id.activationCodeEditText, R.id.imgHamburger), new Pair<>(R.id.freeTrialText, R.id.provisionButton)});
    /**
     * Returned as the down map: hamburger to code field to provision button to free-trial text.
     */
    public final LinkedHashMap rightFocusMap = MapsKt.linkedMapOf(new Pair[]{
            new Pair<>(R.id.imgHamburger, R.id.activationCodeEditText),
            new Pair<>(R.id.activationCodeEditText, R.id.provisionButton),
            new Pair<>(R.id.provisionButton, R.id.freeTrialText),

    });

    @Override
    public final Map<Integer, Integer> getUpFocusMap() {
        return leftFocusMap;
    }

    @Override
    public final Map<Integer, Integer> getDownFocusMap() {
        return rightFocusMap;
    }

    /**
     * A new empty map is created on each call, so there are no left or right moves.
     */
    @Override
    public final Map<Integer, Integer> getRightFocusMap() {
        return new LinkedHashMap<>();
    }

    @Override
    public final Map<Integer, Integer> getLeftFocusMap() {
        return new LinkedHashMap<>();
    }

}
