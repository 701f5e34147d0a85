/*
 * Pair of two feature flags with value equality, hashing and a copy that takes each flag from
 * either an argument or a source.
 */
package app.navigation;

public final class FeatureCheck {
    public final boolean messFeatureCheck;

    public final boolean mapFeatureCheck;

    public FeatureCheck(boolean messFeatureCheck, boolean mapFeatureCheck) {
        this.messFeatureCheck = messFeatureCheck;
        this.mapFeatureCheck = mapFeatureCheck;
    }

    /**
     * No-argument form starts with both flags false.
     */
    public FeatureCheck() {
        this(false, false);
    }

    // Set bits in mask take the value from source instead of the argument.
    public static FeatureCheck copy(FeatureCheck source, boolean messFeatureCheck, boolean mapFeatureCheck, int mask) {
        // Example: copy(src, true, true, 2) keeps messFeatureCheck true from the argument and
        // takes mapFeatureCheck from src; mask 3 reproduces src.
        if ((mask & 1) != 0) {
            messFeatureCheck = source.messFeatureCheck;
        }

        if ((mask & 2) != 0) {
            mapFeatureCheck = source.mapFeatureCheck;
        }

        return new FeatureCheck(messFeatureCheck, mapFeatureCheck);
    }

    public String toString() {
        return "FeatureCheck(messFeatureCheck=" + this.messFeatureCheck + ", mapFeatureCheck=" + this.mapFeatureCheck + ")";
    }

    public int hashCode() {
        // Hash is 31*mess + map with flags as 0 or 1, so the four combinations give 0, 1, 31 and
        // 32, all distinct.
        int messHash = this.messFeatureCheck ? 1 : 0;
        int result = messHash * 31;
        int mapHash = this.mapFeatureCheck ? 1 : 0;
        return result + mapHash;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FeatureCheck)) {
            return false;
        } else {
            FeatureCheck that = (FeatureCheck)other;
            if (this.messFeatureCheck != that.messFeatureCheck) {
                return false;
            } else {
                return this.mapFeatureCheck == that.mapFeatureCheck;
            }
        }
    }
}
