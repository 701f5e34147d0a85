package app.payload;

/**
 * What a ResourceHolder holds; no caller names a member of it.
 */
public interface Payload {
}
