package app.widget

/**
 * What the call widget asks of the compose screen. Active: the widget was collapsed over the
 * compose screen of the channel the user tapped, so the message field takes focus and the
 * keyboard shows.
 */
sealed class CallWidgetState {
    object Active : CallWidgetState()
}
