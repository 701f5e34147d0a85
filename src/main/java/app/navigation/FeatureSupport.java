/*
 * Pairs a Feature key with whether it is supported, compared by value; FeatureSupportListener
 * receives these.
 */
package app.navigation;

import com.milalia.eptt.android.managers.Feature;

public final class FeatureSupport {
    public final boolean featureSupported;

    public final Feature featureKey;

    public FeatureSupport(boolean featureSupported, Feature featureKey) {
        this.featureSupported = featureSupported;
        this.featureKey = featureKey;
    }

    public String toString() {
        return "FeatureSupport(featureSupported=" + this.featureSupported + ", featureKey=" + this.featureKey + ")";
    }

    public int hashCode() {
        int supportedHash = this.featureSupported ? 1 : 0;
        int result = supportedHash * 31;
        // featureKey must be non-null because hashCode calls it directly; equals compares
        // featureKey with ==, by reference.
        return result + this.featureKey.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FeatureSupport)) {
            return false;
        } else {
            FeatureSupport that = (FeatureSupport)other;
            if (this.featureSupported != that.featureSupported) {
                return false;
            } else {
                return this.featureKey == that.featureKey;
            }
        }
    }
}
