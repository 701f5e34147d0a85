package app.compat;

/**
 * An item BundleArrays takes; no caller names a member of it.
 */
public interface ParcelableItem {
}
