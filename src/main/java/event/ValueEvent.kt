package event

/** One value handed to observers, e.g. a session state. */
data class ValueEvent<out T>(val value: T)
