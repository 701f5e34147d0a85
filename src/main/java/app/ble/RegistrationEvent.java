package app.ble;

/**
 * Tells that a BLE button finished registering with the manager; it carries nothing.
 */
public final class RegistrationEvent {
}
