package app.toolbar;

/**
 * A two-state control that is read and written through one checked flag.
 */
public interface CheckableToggle {
    /**
     * Set checked/unchecked state
     */
    void setChecked(boolean checked);
    /**
     * Current checked/unchecked state
     */
    boolean isChecked();
}
