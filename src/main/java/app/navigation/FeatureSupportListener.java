/*
 * Callback for a change in one feature's support state, delivered as a FeatureSupport value.
 */
package app.navigation;

public interface FeatureSupportListener {
    void onFeatureSupportChanged(FeatureSupport featureSupport);
}
