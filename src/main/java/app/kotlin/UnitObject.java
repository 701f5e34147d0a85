package app.kotlin;

/**
 * Java equivalent for the kotlin Unit object.
 *
 */
public final class UnitObject {
    /**
     * Returns the string "kotlin.Unit".
     */
    @Override
    public String toString() {
        // Matches the text Kotlin's own Unit object prints.
        return "kotlin.Unit";
    }

    /** Singleton instance holder. */
    public static final UnitObject INSTANCE = new UnitObject();
}
