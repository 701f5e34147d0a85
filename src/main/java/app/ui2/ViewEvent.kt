package app.ui2

/**
 * A value handed to the screens through LiveData, wrapped so that each emission is a new object
 * even when it carries the same content.
 */
class ViewEvent<out T>(val content: T)
