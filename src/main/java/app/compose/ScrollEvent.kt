package app.compose

/**
 * Where the compose screen's message list should scroll: TO_LATEST moves it to the newest message.
 */
enum class ScrollEvent {
    TO_LATEST
}
