package app.listener;

/**
 * What the call manager and its calls report to the service side (calls started and ended, state
 * changes, errors); the service's CallStateHandler implements it and callers cast to it.
 */
public interface CallManagerCallback {
}
