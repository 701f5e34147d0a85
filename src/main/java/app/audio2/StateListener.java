package app.audio2;

/**
 * Whoever keeps the audio controller's saved state (the stored call volumes); the service's
 * ServiceStateManager.ServiceStateListener implements it and the controller casts to that.
 */
public interface StateListener {
}
